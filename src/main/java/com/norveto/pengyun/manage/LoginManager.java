/*
 * Handles the login round trip and the stored session. setLoginInfo rejects an empty account or
 * password with a toast. request checks the network and passes the credentials, with the caller's
 * callback, to RequestData.requestLogin. parseJson takes the server's reply and either saves the
 * user's profile into SharedData or clears it through clearUserInfo. The user and pwd fields carry
 * the credentials from request to parseJson, so parseJson saves whatever the latest request on
 * this shared instance stored.
 */
package com.norveto.pengyun.manage;

import android.app.Activity;
import android.content.Context;

import com.norveto.pengyun.R;
import com.norveto.pengyun.bean.UserBean;
import com.norveto.pengyun.request.JsonParse;
import com.norveto.pengyun.request.NetRequest;
import com.norveto.pengyun.request.RequestData;
import com.norveto.pengyun.util.MyUtil;
import com.norveto.pengyun.util.SharedData;
import com.norveto.pengyun.util.ValidateUtils;

import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class LoginManager {

    private static LoginManager loginManager = null;
    private static Lock lock = new ReentrantLock();
    /**
     * setLoginInfo and request set this and pwd; parseJson reads both when saving loginId and
     * userPwd.
     */
    private String user;
    private String pwd;
    private MyUtil util = MyUtil.getInstance();

    public static LoginManager getInstance() {
        if (ValidateUtils.isNullStr(loginManager)) {
            lock.lock();
            if (ValidateUtils.isNullStr(loginManager))
                loginManager = new LoginManager();
            lock.unlock();
        }
        return loginManager;
    }

    /**
     * An empty user is reported first, so an empty password is reported only once a user is given.
     */
    public void setLoginInfo(Context context, String user, String pwd, NetRequest.ResponseBack mResponse, int what) {
        if (ValidateUtils.isNullStr(user)) {
            util.showToast(context, context.getResources().getString(R.string.noUserNumber));
        } else if (ValidateUtils.isNullStr(pwd)) {
            util.showToast(context, context.getResources().getString(R.string.noPwd));
        } else {
            this.user = user;
            this.pwd = pwd;
            request(context, user, pwd, mResponse, what);
        }
    }

    /**
     * 请求登录
     * 
     * @param context
     * @param mResponse
     * @return
     */
    public boolean request(Context context, String user, String pwd, NetRequest.ResponseBack mResponse, int what) {
        // Returns true only when the network check passes and both values are non-empty. With no
        // network it shows a toast and leaves the fields untouched. With network the fields are
        // overwritten even if the request is then not sent.
        boolean runable = false;
        if (util.checkNet(context)) {
            this.user = user;
            this.pwd = pwd;
            if (!ValidateUtils.isNullStr(user) && !ValidateUtils.isNullStr(pwd)) {
                RequestData.requestLogin(context, user, pwd, mResponse, what);
                runable = true;
            }
        } else {
            util.showToast(context, context.getResources().getString(R.string.notNet));
        }
        return runable;
    }

    /**
     * 解析json
     * 
     * @param context
     * @param response
     */
    public void parseJson(Context context, String response, boolean isLogin) {
        // An empty response does nothing: no toast appears and the stored session is kept. Any
        // reply other than code 2002 with data clears the session and shows a toast, and a missing
        // code counts as a service error. The code must be a String or the cast below throws.
        if (!ValidateUtils.isNullStr(response)) {
            Map<String, Object> contentMap = JsonParse.getJsonNoList(response, UserBean.class);
            Object obj = contentMap.get("code");
            if (!ValidateUtils.isNullStr(obj)) {
                String code = (String) obj;
                if ("2005".equals(code)) {
                    clearUserInfo(context);
                    util.showToast(context, context.getResources().getString(R.string.loginStop));
                } else if ("3009".equals(code)) {
                    clearUserInfo(context);
                    util.showToast(context, "此账号未注册");
                } else if ("3012".equals(code)) {
                    clearUserInfo(context);
                    util.showToast(context, "邮箱错误");
                } else if ("3010".equals(code)) {
                    clearUserInfo(context);
                    util.showToast(context, "密码错误，请重新登录");
                } else if ("3011".equals(code)) {
                    clearUserInfo(context);
                    util.showToast(context, "用户ID错误");
                } else if ("2002".equals(code)) {
                    obj = contentMap.get("data");
                    if (!ValidateUtils.isNullStr(obj)) {
                        UserBean bean = (UserBean) obj;
                        if (!ValidateUtils.isNullStr(bean)) {
                            // isVip is stored as true only for the exact string "1"; null and
                            // every other value store false.
                            if ("1".equals(bean.getIsVip())) {
                                SharedData.addBoolean(context, "isVip", true);
                            } else {
                                SharedData.addBoolean(context, "isVip", false);
                            }
                            // loginId and userPwd come from the fields set by the last request,
                            // not from the reply.
                            SharedData.addString(context, "loginId", user);
                            SharedData.addString(context, "userMobile", bean.getMobile());
                            SharedData.addString(context, "userId", bean.getUserId());
                            SharedData.addString(context, "userPwd", pwd);
                            SharedData.addString(context, "token", bean.getToken());
                            SharedData.addInt(context, "userType", bean.getUserType());
                            SharedData.addString(context, "userName", bean.getUserName());
                            SharedData.addString(context, "userImgUrl", bean.getIcoPath());
                            SharedData.addInt(context, "vipDays", bean.getVipDays());
                            SharedData.addString(context, "nickName", bean.getNickName());
                            SharedData.addString(context, "province", bean.getProvince());
                            SharedData.addString(context, "provinceId", bean.getProvinceId());
                            SharedData.addString(context, "city", bean.getCity());
                            SharedData.addString(context, "cityId", bean.getCityId());
                            SharedData.addInt(context, "sex", bean.getSex());
                            util.showToast(context, context.getResources().getString(R.string.loginSuccess));
                            // With isLogin true the context must be an Activity. It is finished
                            // only after the data is saved.
                            if (isLogin)
                                ((Activity) context).finish();
                        }
                    } else {
                        clearUserInfo(context);
                        util.showToast(context, context.getResources().getString(R.string.serviceError));
                    }
                } else {
                    clearUserInfo(context);
                    util.showToast(context, context.getResources().getString(R.string.loginError));
                }
            } else {
                clearUserInfo(context);
                util.showToast(context, context.getResources().getString(R.string.serviceError));
            }
        }
    }

    /**
     * Removes eight keys. loginId, userName, nickName, sex and the province and city entries
     * written on success stay in SharedData.
     */
    public void clearUserInfo(Context context) {
        SharedData.delValue(context, "userId");
        SharedData.delValue(context, "userPwd");
        SharedData.delValue(context, "isVip");
        SharedData.delValue(context, "userType");
        SharedData.delValue(context, "userImgUrl");
        SharedData.delValue(context, "vipDays");
        SharedData.delValue(context, "token");
        SharedData.delValue(context, "userMobile");
    }
}
