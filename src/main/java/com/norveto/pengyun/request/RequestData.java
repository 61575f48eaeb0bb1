/*
 * Builds the parameter maps for the app's remote calls and passes each one to NetRequest.jsonPost,
 * together with a fixed endpoint, a method name, a module name, the caller's ResponseBack and the
 * caller's what code. Every post is preceded by NetRequest.getInstance(mContext), whose return
 * value is discarded, so only its effect on NetRequest counts and that call must stay ahead of
 * jsonPost. Most methods post only when MyUtil.checkNet passes and show a fixed toast when it
 * fails; the rest post without any check. Methods that return a Map hand back the same map given
 * to jsonPost, which is empty when nothing was posted. Blank String arguments are left out of the
 * map, and int arguments use -1 as "not set", either dropping the key or replacing it with a
 * default.
 */
package com.norveto.pengyun.request;

import android.content.Context;

import com.norveto.pengyun.bean.VipCardBean;
import com.norveto.pengyun.util.MyUtil;
import com.norveto.pengyun.util.SharedData;
import com.norveto.pengyun.util.ValidateUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 网络请求
 */
public class RequestData {

    /**
     * One MyUtil shared by every method, used for the network check and for the offline toast. It
     * is created once when the class loads and is never reassigned in this class.
     */
    private static MyUtil util = new MyUtil();

    /**
     *
     * @Description 登录请求
     * @param userId    用户id
     * @param userPwd   用户密码
     */
    public static void requestLogin(Context mContext, String userId, String userPwd,
                                    NetRequest.ResponseBack mResponse, int what) {
        // This method posts without checking the network, so offline callers get no toast and
        // depend on whatever NetRequest does with the failed request.
        NetRequest.getInstance(mContext);
        Map<String, Object> params = new HashMap<String, Object>();
        // A value that ValidateUtils.isNullStr rejects is left out of the map instead of being
        // sent empty, so the server sees a missing key rather than a blank one; with both values
        // rejected the post still goes out with an empty map.
        if (!ValidateUtils.isNullStr(userId)) {  // 用户id
            params.put("userId", userId);
        }
        if (!ValidateUtils.isNullStr(userPwd)) { // 用户密码
            params.put("userPwd", userPwd);
        }
        // The reply comes back only through mResponse, with the what code passed along, so one
        // callback can tell this reply apart from other requests that use the same ResponseBack.
        NetRequest.jsonPost(mResponse, "https://api.courses.example/interface/EduInterface.php", params, what, "logInByUidAndPwd", "User", mContext);
    }

    /**
     *
     * @Description   校验验证码
     * @param mobile    手机号
     * @param userCode  验证码
     */
    public static Map<String, Object> checkCode(Context mContext,
                                                NetRequest.ResponseBack mResponse, int what, String mobile, String userCode) {
        // The map is created before the network check so the method always returns a non-null map,
        // which stays empty when the device is offline.
        Map<String, Object> params = new HashMap<String, Object>();
        // When offline, jsonPost is never reached and mResponse is never called, so a caller must
        // not wait for a reply in that case.
        if (util.checkNet(mContext)) {
            NetRequest.getInstance(mContext); // 初始化数据
            // mobile and userCode are put exactly as given, with no blank check, unlike the
            // optional fields in requestLogin.
            params.put("mobile", mobile);  // 手机号
            params.put("userCode", userCode);  // 验证码
            NetRequest.jsonPost(mResponse, "https://api.courses.example/interface/EduInterface.php", params,
                    what, "checkCode", "boxLogin", mContext);
        } else {
            // The same fixed offline message is shown by every network-gated method in this class
            // except updatePurchaseOrderPay.
            util.showToast(mContext, "\u7f51\u7edc\u5728\u5f00\u5c0f\u5dee,\u8bf7\u68c0\u67e5\u7f51\u7edc!");
        }
        return params;
    }

    /**
     *
     * @Description   提交新密码
     * @param password  新密码
     * @param token     校验凭证
     */
    public static Map<String, Object> forgetPwd(Context mContext,
                                                NetRequest.ResponseBack mResponse, int what, String password, String token) {
        Map<String, Object> params = new HashMap<String, Object>();
        if (util.checkNet(mContext)) {
            NetRequest.getInstance(mContext); // 初始化数据
            params.put("password", password);  // 密码
            // The token argument goes on the wire under the key tokenStr, not token, so the
            // parameter name and the key must not be confused when editing.
            params.put("tokenStr", token);  // 校验凭证
            NetRequest.jsonPost(mResponse, "https://api.courses.example/interface/EduInterface.php", params,
                    what, "forgetPwd", "boxLogin", mContext);
        } else {
            util.showToast(mContext, "\u7f51\u7edc\u5728\u5f00\u5c0f\u5dee,\u8bf7\u68c0\u67e5\u7f51\u7edc!");
        }
        return params;
    }

    /**
     *
     * @Description  找回密码，发送验证码到输入的手机号上
     * @param mobile    手机号
     */
    public static Map<String, Object> sendEncryptCode(Context mContext,
                                                      NetRequest.ResponseBack mResponse, int what, String mobile) {
        Map<String, Object> params = new HashMap<String, Object>();
        if (util.checkNet(mContext)) {
            NetRequest.getInstance(mContext); // 初始化数据
            params.put("mobile", mobile);// 手机号
            // checkMobile is a constant marker sent with every call, independent of the input;
            // only mobile varies between calls.
            params.put("checkMobile", "mobile");
            NetRequest.jsonPost(mResponse, "https://api.courses.example/interface/EduInterface.php", params,
                    what, "sendMessage", "boxLogin", mContext);
        } else {
            util.showToast(mContext, "\u7f51\u7edc\u5728\u5f00\u5c0f\u5dee,\u8bf7\u68c0\u67e5\u7f51\u7edc!");
        }
        return params;

    }

    /**
     *
     * @Description  从服务器获取VIP支付协议
     */
    public static Map<String, Object> getProtocolByVIP(Context mContext,
                                                       NetRequest.ResponseBack mResponse, int what) {
        Map<String, Object> params = new HashMap<String, Object>();
        if (util.checkNet(mContext)) {
            NetRequest.getInstance(mContext); // 初始化数据
            // The only parameter is the fixed title VIP, so every call asks for the same protocol
            // text.
            params.put("title", "VIP");  // 类型标识
            // The endpoint here differs from the one checkCode uses; each method's endpoint is
            // fixed per call, so a new request must copy the right one for its module.
            NetRequest.jsonPost(mResponse, "https://cloud.courses.example/interface/EduInterface.php", params,
                    what, "getProtocolByVIP", "Common", mContext);
        } else {
            util.showToast(mContext, "\u7f51\u7edc\u5728\u5f00\u5c0f\u5dee,\u8bf7\u68c0\u67e5\u7f51\u7edc!");
        }
        return params;
    }

    /**
     *
     * @Description  vip卡激活
     * @param userId            用户id
     * @param vipCardId         vip卡id
     * @param vipCardPassWord   vip卡密码
     */
    public static void requestVipActivation(Context mContext, String userId, String vipCardId, String vipCardPassWord,
                                            NetRequest.ResponseBack mResponse, int what) {
        // Like requestLogin, this posts without a network check and returns nothing.
        NetRequest.getInstance(mContext);
        Map<String, Object> params = new HashMap<String, Object>();
        if (!ValidateUtils.isNullStr(userId)) {  // 用户id
            params.put("userId", userId);
        }

        if (!ValidateUtils.isNullStr(vipCardId)) {  // vip卡Id
            params.put("vipCardId", vipCardId);
        }

        if (!ValidateUtils.isNullStr(vipCardPassWord)) { //  vip卡密码
            // The card password is sent under passWord with a capital W, a different key from the
            // password used by forgetPwd and changePwd.
            params.put("passWord", vipCardPassWord);
        }

        // channel is always 3 and is added after the optional fields, so the map is never empty
        // even when all three strings are blank.
        params.put("channel", 3);// 渠道

        NetRequest.jsonPost(mResponse, "https://cloud.courses.example/interface/EduInterface.php", params, what, "vipActivation", "Common", mContext);
    }

    /**
     *
     * @Description  向服务器端请求修改用户密码
     *
     * @param userId    用户id
     * @param oldPassword    旧密码
     * @param newPassWord    新密码
     */
    public static Map<String, Object> changePwd(Context mContext,
                                                NetRequest.ResponseBack mResponse, int what, String userId, String oldPassword, String newPassWord) {
        Map<String, Object> params = new HashMap<String, Object>();
        if (util.checkNet(mContext)) {
            NetRequest.getInstance(mContext); // 初始化数据
            params.put("userId", userId);// 用户id
            // The old password goes under password and the new one under password1; swapping these
            // two puts would send the passwords the wrong way round.
            params.put("password", oldPassword);//旧密码
            params.put("password1", newPassWord);//新密码
            NetRequest.jsonPost(mResponse, "https://api.courses.example/interface/EduInterface.php", params,
                    what, "changePwd", "boxLogin", mContext);
        } else {
            util.showToast(mContext, "\u7f51\u7edc\u5728\u5f00\u5c0f\u5dee,\u8bf7\u68c0\u67e5\u7f51\u7edc!");
        }
        return params;

    }

    /**
     *
     * @Description  获取订单信息
     * @param purchaseId    订单id
     */
    public static Map<String, Object> getPurchaseOrderInfo(Context mContext,
                                                           NetRequest.ResponseBack mResponse, int what, String purchaseId) {
        Map<String, Object> params = new HashMap<String, Object>();
        // Unlike most methods here, there is no network check: it always posts and never shows the
        // offline toast.
        NetRequest.getInstance(mContext); // 初始化数据
        // userId is not a parameter here but is read from SharedData under the key userId, so the
        // request uses whatever value was last saved there, and it is put without a blank check.
        String userId = SharedData.readString(mContext, "userId");
        params.put("userId", userId);  // 用户id
        params.put("purchaseId", purchaseId);// 订单id
        NetRequest.jsonPost(mResponse, "https://cloud.courses.example/interface/EduInterface.php", params,
                what, "getPurchaseOrderInfo", "Common", mContext);
        return params;
    }

    /**
     *
     * @Description  将订单支付结果提交给服务器
     */
    public static Map<String, Object> updatePurchaseOrderPay(Context mContext,
                                                             NetRequest.ResponseBack mResponse, int what, String orderId, int type, String purchaseId, int status,
                                                             String errInfo) {
        Map<String, Object> params = new HashMap<String, Object>();
        // When offline, nothing is posted and, unlike the other gated methods, no toast is shown;
        // the caller just receives an empty map.
        if (util.checkNet(mContext)) {
            NetRequest.getInstance(mContext); // 初始化数据
            params.put("orderId", orderId);  // 订单id
            // type and status are ints that go into the map as boxed Integers, while errInfo is
            // put as given, even if null.
            params.put("type", type);// 支付类型
            params.put("purchaseId", purchaseId);// 订单id
            params.put("status", status);// 订单支付状态
            params.put("errInfo", errInfo);// 错误信息
            NetRequest.jsonPost(mResponse, "https://cloud.courses.example/interface/EduInterface.php",
                    params, what, "updatePurchaseOrderPay", "Common", mContext);
        }
        return params;
    }

    /**
     *
     * @Description  生成订单，将订单信息发送给服务器
     * @param value     vip卡信息
     * @param payType   支付方式
     */
    public static Map<String, Object> addPurchaseOrder(Context mContext,
                                                       NetRequest.ResponseBack mResponse, int what, VipCardBean value, int payType) {
        Map<String, Object> params = new HashMap<String, Object>();
        if (util.checkNet(mContext)) {
            NetRequest.getInstance(mContext); // 初始化数据
            // As in getPurchaseOrderInfo, the user id comes from SharedData rather than from the
            // caller.
            String userId = SharedData.readString(mContext, "userId");
            params.put("userId", userId);  // 用户id
            // terminal is a constant 3, much like channel in requestVipActivation, and does not
            // depend on any argument.
            params.put("terminal", 3);// 终端
            // value must be non-null: calling getValue() on null throws NullPointerException here,
            // before any post is made. When offline this line is never reached.
            params.put("price", value.getValue());// 价格
            params.put("payType", payType);// 支付方式
            NetRequest.jsonPost(mResponse, "https://api.courses.example/interface/EduInterface.php", params,
                    what, "addPurchaseOrder", "Common", mContext);
        } else {
            util.showToast(mContext, "\u7f51\u7edc\u5728\u5f00\u5c0f\u5dee,\u8bf7\u68c0\u67e5\u7f51\u7edc!");
        }
        return params;

    }

    /**
     * 获取vip卡信息
     */
    public static void requestVipCardTypeList(Context mContext,
                                              NetRequest.ResponseBack mResponse, int what) {
        NetRequest.getInstance(mContext);
        // No map is built: null is passed as params and nothing is returned, so the caller learns
        // the result only through mResponse.
        NetRequest.jsonPost(mResponse, "https://cloud.courses.example/interface/EduInterface.php", null, what, "getVipCardTypeList", "Common", mContext);
    }


    /**
     *
     * @Description  检测用户状态
     * @param userId    用户id
     * @param token     登录凭证
     */
    public static Map<String, Object> checkUserStatus(Context mContext,
                                                      NetRequest.ResponseBack mResponse, int what, String userId, String token) {
        Map<String, Object> params = new HashMap<String, Object>();
        if (util.checkNet(mContext)) {
            NetRequest.getInstance(mContext); // 初始化数据
            // token and userId are each optional; if both are blank, the post still goes out with
            // an empty map.
            if (!ValidateUtils.isNullStr(token)) {  // token
                params.put("token", token);
            }
            if (!ValidateUtils.isNullStr(userId)) {  // 用户id
                params.put("userId", userId);
            }
            NetRequest.jsonPost(mResponse, "https://api.courses.example/interface/EduInterface.php", params,
                    what, "checkUserStatus", "User", mContext);
        } else {
            util.showToast(mContext, "\u7f51\u7edc\u5728\u5f00\u5c0f\u5dee,\u8bf7\u68c0\u67e5\u7f51\u7edc!");
        }
        return params;
    }

    /**
     *@Description VIP课程列表，值为-1或空的筛选条件不提交
     * @param sort_type           排序类型
     * @param sort_school_id      学校id
     * @param sort_keyword        关键字
     *@param sort_grade_id        年级id
     *@param sort_subject_id      科目id
     *@param sort_classify_id     分类id
     *@param sort_organ_id        机构id
     *@param sort_index         请求的起始索引
     *@param sort_limit         总个数
     */
    public static void requestVipNetCourse(Context mContext, int sort_type, String sort_school_id, String sort_keyword,
                                           String sort_grade_id, String sort_subject_id, int sort_classify_id, int sort_organ_id, int sort_index, int sort_limit,
                                           NetRequest.ResponseBack mResponse, int what) {
        NetRequest.getInstance(mContext);
        Map<String, Object> params = new HashMap<String, Object>();

        // The four String filters (school, grade, keyword, subject) are dropped when isNullStr
        // rejects them, while sortType, classifyId and organId are dropped only at exactly -1.
        if (!ValidateUtils.isNullStr(sort_school_id)) {  // 学校id
            params.put("schoolId", sort_school_id);
        }

        // Only -1 means "no sort"; 0 and every other value, negatives included, is sent.
        if (sort_type != -1) { // 排序类型
            params.put("sortType", sort_type);
        }

        if (!ValidateUtils.isNullStr(sort_grade_id)) {  // 年级id
            params.put("gradeId", sort_grade_id);
        }

        if (!ValidateUtils.isNullStr(sort_keyword)) {  // 关键字
            params.put("keyword", sort_keyword);
        }

        if (!ValidateUtils.isNullStr(sort_subject_id)) {  // 科目id
            params.put("subjectId", sort_subject_id);
        }

        if (sort_classify_id != -1) {  // 分类id
            params.put("classifyId", sort_classify_id);
        }

        if (sort_organ_id != -1) {  // 机构id
            params.put("organId", sort_organ_id);
        }
        // index and limit are always sent, with -1 mapped to 0. For example, sort_index -1 with
        // sort_limit 20 gives index 0 and limit 20, and sort_limit -1 sends limit 0.
        if (sort_index != -1) {  // 请求的起始索引
            params.put("index", sort_index);
        } else {
            params.put("index", 0);
        }

        if (sort_limit != -1) {  // 总个数
            params.put("limit", sort_limit);
        } else {
            params.put("limit", 0);
        }

        NetRequest.jsonPost(mResponse, "https://cloud.courses.example/interface/EduInterface.php", params,
                what, "getVipCourseList", "Course", mContext);
    }

    /**
     * 根据用户id获取用户收藏的课程(我的课程)
     */
    public static void requestMyCollectCourse(Context mContext, int courseType, String owner_user_id, int index, int limit,
                                              NetRequest.ResponseBack mResponse, int what) {
        NetRequest.getInstance(mContext);
        Map<String, Object> params = new HashMap<String, Object>();

        // A blank owner_user_id leaves out userId but still posts, since the other three keys are
        // always added.
        if (!ValidateUtils.isNullStr(owner_user_id)) {  //用户id
            params.put("userId", owner_user_id);
        }

        // All three int arguments fall back to 0 at -1. For example, courseType -1, index 10 and
        // limit -1 send courseType 0, index 10 and limit 0.
        if (index != -1) {  // 请求的起始索引
            params.put("index", index);
        } else {
            params.put("index", 0);// 起始索引
        }

        if (limit != -1) {  // 总个数
            params.put("limit", limit);
        } else {
            params.put("limit", 0);// 默认条数
        }
        if (courseType != -1) {//课程类型
            params.put("courseType", courseType);
        } else {
            params.put("courseType", 0);//默认类型
        }
        NetRequest.jsonPost(mResponse, "https://api.courses.example/interface/EduInterface.php", params,
                what, "getUserCollectCourses", "Course", mContext);
    }

    /**
     *
     * @Description 根据课程id获取课程下的视频列表 (我的课程)
     * @param course_id 课程id
     * @param userId    用户id (可选参数)
     */
    public static void requestCourseVideoList(Context mContext, String course_id, String userId,
                                              NetRequest.ResponseBack mResponse, int what) {
        NetRequest.getInstance(mContext);
        Map<String, Object> params = new HashMap<String, Object>();

        // courseId is added only when non-blank; with a blank id the post still goes out, carrying
        // at most userId.
        if (!ValidateUtils.isNullStr(course_id)) { // 课程id
            params.put("courseId", course_id);
        }

        if (!ValidateUtils.isNullStr(userId)) { // 用户id
            params.put("userId", userId);
        }

        NetRequest.jsonPost(mResponse, "https://cloud.courses.example/interface/EduInterface.php", params,
                what, "getVipCourseVideoList", "Course", mContext);
    }

    /**
     * 根据课程id获取课程详情
     */
    public static void requestCourseDetail(Context mContext, String userId, String course_id,
                                           NetRequest.ResponseBack mResponse, int what) {
        // The argument order here is (userId, course_id), the reverse of requestCourseVideoList;
        // both are Strings, so a swapped call still compiles and sends the wrong ids.
        NetRequest.getInstance(mContext);
        Map<String, Object> params = new HashMap<String, Object>();

        if (!ValidateUtils.isNullStr(userId)) {  // 用户id (可选参数)
            params.put("userId", userId);
        }

        if (!ValidateUtils.isNullStr(course_id)) { // 课程id
            params.put("courseId", course_id);
        }

        NetRequest.jsonPost(mResponse, "https://cloud.courses.example/interface/EduInterface.php", params,
                what, "getVipCourseInfo", "Course", mContext);
    }

    /**
     *@Description  我的视频列表(我的课程) （根据用户id获取该用户所拥有的课程）
     * @param userId  用户id
     * @param index  起始索引
     * @param limit  总个数
     * @param myFocus_stus  学习状态
     */
    public static void requestMyCourse(Context mContext, int courseType, String userId, int index, int limit,
                                       int myFocus_stus, NetRequest.ResponseBack mResponse, int what) {
        NetRequest.getInstance(mContext);
        Map<String, Object> params = new HashMap<String, Object>();

        // A blank userId is omitted; every other key below is always present, so the map is never
        // empty.
        if (!ValidateUtils.isNullStr(userId)) {  //用户id
            params.put("userId", userId);
        }
        if (index != -1) {  // 请求的起始索引
            params.put("index", index);
        } else {
            params.put("index", 0);// 起始索引
        }
        if (limit != -1) {  // 总个数
            params.put("limit", limit);
        } else {
            params.put("limit", 0);// 默认条数
        }
        // Both branches put the value -1 when myFocus_stus is -1, so learnStat is always present
        // and always equals myFocus_stus; -1 is passed through rather than mapped to a default.
        if (myFocus_stus != -1) { // 学习状态
            params.put("learnStat", myFocus_stus);
        } else {
            params.put("learnStat", -1);
        }
        // courseType follows the same -1-to-0 fallback as requestMyCollectCourse, so key and
        // default stay the same for both calls.
        if (courseType != -1) {//课程类型
            params.put("courseType", courseType);
        } else {
            params.put("courseType", 0);//默认类型
        }

        NetRequest.jsonPost(mResponse, "https://api.courses.example/interface/EduInterface.php", params,
                what, "getUserCourses", "Course", mContext);
    }

    /**
     *
     * @Description   获取关于公司的信息
     */
    public static Map<String, Object> getAboutContent(Context mContext,
                                                      NetRequest.ResponseBack mResponse, int what) {
        // The map stays empty even when the post is made; the request is identified only by the
        // getAboutContent method and the School module.
        Map<String, Object> params = new HashMap<String, Object>();
        if (util.checkNet(mContext)) {
            NetRequest.getInstance(mContext); // 初始化数据
            NetRequest.jsonPost(mResponse, "https://api.courses.example/interface/EduInterface.php", params,
                    what, "getAboutContent", "School", mContext);
        } else {
            util.showToast(mContext, "\u7f51\u7edc\u5728\u5f00\u5c0f\u5dee,\u8bf7\u68c0\u67e5\u7f51\u7edc!");
        }
        return params;
    }

    /**
     *
     * @Description  获取课程的分类
     */
    public static Map<String, Object> getAllCourseType(Context mContext,
                                                       NetRequest.ResponseBack mResponse, int what) {
        // Same empty-map, network-gated pattern as getAboutContent, but under the Course module on
        // the other endpoint.
        Map<String, Object> params = new HashMap<String, Object>();
        if (util.checkNet(mContext)) {
            NetRequest.getInstance(mContext); // 初始化数据
            NetRequest.jsonPost(mResponse, "https://cloud.courses.example/interface/EduInterface.php", params,
                    what, "getAllCourseType", "Course", mContext);
        } else {
            util.showToast(mContext, "\u7f51\u7edc\u5728\u5f00\u5c0f\u5dee,\u8bf7\u68c0\u67e5\u7f51\u7edc!");
        }
        return params;
    }

    /**
     *
     * @Description  获取首页分类列表
     */
    public static Map<String, Object> getHomeClassifyList(Context mContext,
                                                          NetRequest.ResponseBack mResponse, int what) {
        // Empty-map, network-gated request; only the method name separates it from
        // getAllCourseType.
        Map<String, Object> params = new HashMap<String, Object>();
        if (util.checkNet(mContext)) {
            NetRequest.getInstance(mContext); // 初始化数据
            NetRequest.jsonPost(mResponse, "https://cloud.courses.example/interface/EduInterface.php", params,
                    what, "getHomeClassifyList", "Course", mContext);
        } else {
            util.showToast(mContext, "\u7f51\u7edc\u5728\u5f00\u5c0f\u5dee,\u8bf7\u68c0\u67e5\u7f51\u7edc!");
        }
        return params;
    }

    /**
     *
     * @Description 获取热词
     */
    public static Map<String, Object> getAllHotWords(Context mContext,
                                                     NetRequest.ResponseBack mResponse, int what) {
        // Another parameterless Course request, gated on the network like the ones above it.
        Map<String, Object> params = new HashMap<String, Object>();
        if (util.checkNet(mContext)) {
            NetRequest.getInstance(mContext); // 初始化数据
            NetRequest.jsonPost(mResponse, "https://cloud.courses.example/interface/EduInterface.php", params,
                    what, "getAllHotWords", "Course", mContext);
        } else {
            util.showToast(mContext, "\u7f51\u7edc\u5728\u5f00\u5c0f\u5dee,\u8bf7\u68c0\u67e5\u7f51\u7edc!");
        }
        return params;
    }

    /**
     *
     * @Description  获取优质课程
     * @param index  起始索引
     * @param limit  总个数
     */
    public static Map<String, Object> getQualityCourse(Context mContext,
                                                       NetRequest.ResponseBack mResponse, int what, int index, int limit) {
        Map<String, Object> params = new HashMap<String, Object>();
        if (util.checkNet(mContext)) {
            NetRequest.getInstance(mContext); // 初始化数据
            // Only -1 is mapped to 0; any other value, including other negatives, is sent
            // unchanged. For example, index -1 with limit 10 sends index 0 and limit 10.
            if (index != -1) {
                params.put("index", index);
            } else {
                params.put("index", 0);
            }
            if (limit != -1) {
                params.put("limit", limit);
            } else {
                params.put("limit", 0);
            }
            NetRequest.jsonPost(mResponse, "https://cloud.courses.example/interface/EduInterface.php", params,
                    what, "getQualityCourse", "Course", mContext);
        } else {
            util.showToast(mContext, "\u7f51\u7edc\u5728\u5f00\u5c0f\u5dee,\u8bf7\u68c0\u67e5\u7f51\u7edc!");
        }
        return params;
    }

    /**
     *
     * @Description 获取首页精品课程
     */
    public static Map<String, Object> getHomePageCourse(Context mContext,
                                                        NetRequest.ResponseBack mResponse, int what) {
        // Parameterless, network-gated Course request; the returned map is always empty.
        Map<String, Object> params = new HashMap<String, Object>();
        if (util.checkNet(mContext)) {
            NetRequest.getInstance(mContext); // 初始化数据
            NetRequest.jsonPost(mResponse, "https://cloud.courses.example/interface/EduInterface.php", params,
                    what, "getHomePageCourse", "Course", mContext);
        } else {
            util.showToast(mContext, "\u7f51\u7edc\u5728\u5f00\u5c0f\u5dee,\u8bf7\u68c0\u67e5\u7f51\u7edc!");
        }
        return params;
    }

    /**
     *
     * @Description 获取首页推荐课程
     */
    public static Map<String, Object> getHomeRecommend(Context mContext,
                                                       NetRequest.ResponseBack mResponse, int what) {
        Map<String, Object> params = new HashMap<String, Object>();
        // Unlike the neighbouring home-page requests, this one has no network check and always
        // posts an empty map under the Common module.
        NetRequest.getInstance(mContext); // 初始化数据
        NetRequest.jsonPost(mResponse, "https://api.courses.example/interface/EduInterface.php", params,
                what, "getHomeRecommend", "Common", mContext);
        return params;
    }

    /**
     * 完善用户资料
     */
    public static Map<String, Object> improveUserInfo(Context mContext,
                                                      NetRequest.ResponseBack mResponse, String userId,
                                                      String avatar, int gender, String username,
                                                      String cityId, int what) {
        Map<String, Object> params = new HashMap<String, Object>();
        if (util.checkNet(mContext)) {
            NetRequest.getInstance(mContext); // 初始化数据
            // Each profile field is optional, so callers can update a subset of fields; a field
            // that is left out is simply not sent.
            if (!ValidateUtils.isNullStr(userId)) {  // 用户ID
                params.put("userId", userId);
            }
            if (!ValidateUtils.isNullStr(avatar)) { // 头像地址
                // The avatar argument is sent under ico and username under nickName, so the wire
                // keys differ from the Java parameter names.
                params.put("ico", avatar);
            }
            // gender -1 omits sex entirely; any other int, 0 included, is sent as the new value.
            if (gender != -1) {  // 性别
                params.put("sex", gender);
            }
            if (!ValidateUtils.isNullStr(username)) {  // 昵称
                params.put("nickName", username);
            }
            if (!ValidateUtils.isNullStr(cityId)) {  // 所在城市id
                params.put("cityId", cityId);
            }
            // With every string blank and gender -1, the post still goes out with an empty map.
            NetRequest.jsonPost(mResponse, "https://api.courses.example/interface/EduInterface.php", params,
                    what, "improveUserInfo", "User", mContext);
        } else {
            util.showToast(mContext, "\u7f51\u7edc\u5728\u5f00\u5c0f\u5dee,\u8bf7\u68c0\u67e5\u7f51\u7edc!");
        }
        return params;
    }

    /**
     * 通过城市名称获取城市ID
     */
    public static Map<String, Object> getCityIdByCityName(Context mContext,
                                                          NetRequest.ResponseBack mResponse, String cityName, int what) {
        Map<String, Object> params = new HashMap<String, Object>();
        if (util.checkNet(mContext)) {
            NetRequest.getInstance(mContext); // 初始化数据
            // A blank cityName is not sent, and the post then goes out with an empty map.
            if (!ValidateUtils.isNullStr(cityName)) {  // 城市名称
                params.put("city", cityName);
            }
            NetRequest.jsonPost(mResponse, "https://api.courses.example/interface/EduInterface.php", params,
                    what, "getCityIdByCityName", "User", mContext);
        } else {
            util.showToast(mContext, "\u7f51\u7edc\u5728\u5f00\u5c0f\u5dee,\u8bf7\u68c0\u67e5\u7f51\u7edc!");
        }
        return params;
    }


    /**
     *
     * @Description   获取支付签名信息
     * @param purchaseId    订单ID
     * @param type          支付类型
     */
    public static Map<String, Object> getAppPayParams(Context mContext,
                                                      NetRequest.ResponseBack mResponse, String purchaseId, String type, int what) {
        Map<String, Object> params = new HashMap<String, Object>();
        if (util.checkNet(mContext)) {
            NetRequest.getInstance(mContext); // 初始化数据
            params.put("purchaseId", purchaseId);  // 订单ID
            // type is a String here, while updatePurchaseOrderPay sends type as an int; both go
            // under the same key, so the server receives different value types for that key from
            // the two calls.
            params.put("type", type);
            NetRequest.jsonPost(mResponse, "https://api.courses.example/interface/EduInterface.php", params,
                    what, "getAppPayParams", "Common", mContext);
        } else {
            util.showToast(mContext, "\u7f51\u7edc\u5728\u5f00\u5c0f\u5dee,\u8bf7\u68c0\u67e5\u7f51\u7edc!");
        }
        return params;
    }

}
