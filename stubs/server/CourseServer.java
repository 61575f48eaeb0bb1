// Replacement for the app's course backend: one HTTP + HTTPS server for every host the app calls, working on its own data (data.json, state in memory).
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class CourseServer {
    static final long MINUTE = 60000L, DAY = 86400000L;
    static final String OK = "2002", NO_DATA = "1004", NO_USER = "3009", BAD_FORMAT = "3004", OLD_PWD_WRONG = "3006",
            CODE_WRONG = "3007", ALREADY = "3008", CARD_UNKNOWN = "3013", CARD_PWD_WRONG = "3014", CARD_USED = "3015",
            NOT_PAID = "3016", ALREADY_PAID = "3017";
    static final String PWD_RULE = "[A-Za-z0-9]{6,18}", MOBILE_RULE = "1[0-9]{10}";
    static final File DIR = new File(System.getProperty("courseserver.dir", "stubs/server"));
    static final File NET = new File(System.getProperty("courseserver.net", "stubs/net"));
    static final SecureRandom RND = new SecureRandom();

    interface Call { JSONObject run(JSONObject p) throws Exception; }

    static HttpServer http;
    static HttpsServer https;
    static ExecutorService pool;
    static int httpPort;
    static JSONObject data;
    static final Map<String, Call> calls = new HashMap<String, Call>();
    static final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>(), courses = new LinkedHashMap<String, JSONObject>(),
            lessons = new HashMap<String, JSONObject>(), subjects = new HashMap<String, JSONObject>(), orders = new LinkedHashMap<String, JSONObject>(),
            studies = new LinkedHashMap<String, JSONObject>();
    static final Map<String, String[]> smsCodes = new HashMap<String, String[]>(), resetTokens = new HashMap<String, String[]>();
    static final Map<String, Long> collects = new LinkedHashMap<String, Long>(), supports = new HashMap<String, Long>();
    static final List<JSONObject> events = new ArrayList<JSONObject>();
    static final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
    static int orderSeq, uploadSeq;

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 80, args.length > 1 ? Integer.parseInt(args[1]) : 443);
        Thread.currentThread().join();
    }

    public static synchronized void start(int httpPort, int httpsPort) throws Exception {
        if (http != null) return;
        load();
        CourseServer.httpPort = httpPort;
        KeyStore ks = KeyStore.getInstance("PKCS12");
        char[] pw = "changeit".toCharArray();
        InputStream in = new FileInputStream(new File(NET, "server.p12"));
        try { ks.load(in, pw); } finally { in.close(); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, pw);
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(kmf.getKeyManagers(), null, null);
        tls.createSSLEngine(); // initialise the JDK TLS classes now, before another provider (Conscrypt) is put first
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "course-server"); t.setDaemon(true); return t; });
        InetAddress lo = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(lo, httpPort), 50);
        https = HttpsServer.create(new InetSocketAddress(lo, httpsPort), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        for (HttpServer s : new HttpServer[] {http, https}) {
            s.createContext("/", CourseServer::handle);
            s.setExecutor(pool);
            s.start();
        }
        System.out.println("CourseServer: http on " + httpPort + ", https on " + httpsPort);
    }

    public static synchronized void stop() {
        if (http == null) return;
        http.stop(0);
        https.stop(0);
        pool.shutdownNow();
        http = null;
        https = null;
    }

    // ---------------------------------------------------------------- data

    static void load() throws IOException {
        data = JSON.parseObject(new String(readAll(new FileInputStream(new File(DIR, "data.json"))), StandardCharsets.UTF_8));
        calls.clear(); users.clear(); courses.clear(); lessons.clear(); subjects.clear(); orders.clear(); studies.clear();
        smsCodes.clear(); resetTokens.clear(); collects.clear(); supports.clear(); events.clear(); uploads.clear();
        for (JSONObject u : objs(data, "users")) users.put(u.getString("userId"), u);
        for (JSONObject c : objs(data, "classifies"))
            for (JSONObject s : objs(c, "subjects")) subjects.put(s.getString("subjectId"), s);
        for (JSONObject c : objs(data, "courses")) {
            courses.put(c.getString("courseId"), c);
            for (JSONObject l : objs(c, "lessons")) { l.put("courseId", c.getString("courseId")); lessons.put(l.getString("videoId"), l); }
        }
        bindCalls();
    }

    static List<JSONObject> objs(JSONObject o, String key) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        JSONArray a = o.getJSONArray(key);
        if (a != null) for (int i = 0; i < a.size(); i++) list.add(a.getJSONObject(i));
        return list;
    }

    static void bindCalls() {
        // Module "User"
        calls.put("User.logInByUidAndPwd", CourseServer::login);
        calls.put("User.checkUserStatus", p -> {
            JSONObject u = users.get(p.getString("userId"));
            String status = u == null || u.getBooleanValue("stopped") ? "0" : p.getString("token") != null && p.getString("token").equals(u.getString("token")) ? "1" : "2";
            return ok(obj("status", status));
        });
        calls.put("User.improveUserInfo", CourseServer::improveUserInfo);
        calls.put("User.getCityIdByCityName", p -> {
            JSONObject c = city(p.getString("city"));
            return c == null ? fail(NO_DATA, "unknown city") : ok(obj("cityId", c.getString("cityId")));
        });
        // Module "boxLogin": password reset, password change, contact info
        calls.put("boxLogin.sendMessage", CourseServer::sendMessage);
        calls.put("boxLogin.checkCode", CourseServer::checkCode);
        calls.put("boxLogin.forgetPwd", CourseServer::forgetPwd);
        calls.put("boxLogin.changePwd", p -> {
            JSONObject u = users.get(p.getString("userId"));
            if (u == null) return fail(NO_USER, "user not found");
            if (!pwdMatches(u, p.getString("password"))) return fail(OLD_PWD_WRONG, "old password wrong");
            if (!matches(p.getString("password1"), PWD_RULE)) return fail(BAD_FORMAT, "password must be 6-18 letters or digits");
            setPwd(u, p.getString("password1"));
            return ok(null);
        });
        calls.put("boxLogin.getContactInfo", p -> ok(data.getJSONObject("contact")));
        calls.put("School.getAboutContent", p -> ok(obj("aboutContent", data.getJSONObject("texts").getString("about"))));
        // Module "Course": catalogue
        calls.put("Course.getAllCourseType", p -> {
            List<JSONObject> list = new ArrayList<JSONObject>();
            for (JSONObject c : objs(data, "classifies")) {
                List<JSONObject> subs = new ArrayList<JSONObject>();
                for (JSONObject s : objs(c, "subjects")) subs.add(obj("subjectId", s.getString("subjectId"), "subjectName", s.getString("subjectName")));
                int id = c.getIntValue("classifyId");
                list.add(obj("classifyId", id, "name", c.getString("name"), "nameUs", c.getString("nameUs"),
                        "homePageUrl", fileUrl("/img/classify_" + id + "_home.png"), "classifyUrl", fileUrl("/img/classify_" + id + ".png"), "subjectInfo", subs));
            }
            return page(list, null);
        });
        calls.put("Course.getAllHotWords", p -> ok(obj("hotWords", join(data.getJSONArray("hotWords")))));
        calls.put("Course.getQualityCourse", p -> {
            List<JSONObject> list = new ArrayList<JSONObject>();
            for (JSONObject c : courses.values()) if (c.getBooleanValue("quality")) list.add(courseJson(c, null, false));
            return page(list, p);
        });
        calls.put("Course.getHomePageCourse", p -> {
            List<JSONObject> blocks = new ArrayList<JSONObject>();
            for (JSONObject k : objs(data, "classifies")) {
                List<JSONObject> list = new ArrayList<JSONObject>();
                for (JSONObject c : courses.values())
                    if (c.getBooleanValue("homePage") && c.getIntValue("classifyId") == k.getIntValue("classifyId")) list.add(courseJson(c, null, false));
                if (!list.isEmpty()) blocks.add(obj("classifyId", k.getIntValue("classifyId"), "name", k.getString("name"), "courseInfo", list));
            }
            return page(blocks, null);
        });
        calls.put("Course.getVipCourseList", CourseServer::courseList);
        calls.put("Course.getVipCourseInfo", p -> {
            JSONObject c = courses.get(p.getString("courseId"));
            return c == null ? fail(NO_DATA, "unknown course") : ok(courseJson(c, p.getString("userId"), true));
        });
        calls.put("Course.getVipCourseVideoList", CourseServer::videoList);
        // Module "Course": per user
        calls.put("Course.addCourseCollect", p -> mark(p, collects, "collected"));
        calls.put("Course.addCourseSupport", p -> mark(p, supports, "supported"));
        calls.put("Course.startWatchCourse", p -> watch(p, false));
        calls.put("Course.afterWatchCourse", p -> watch(p, true));
        calls.put("Course.getWatchCntByDateTime", CourseServer::watchCount);
        calls.put("Course.getUserCourses", CourseServer::userCourses);
        calls.put("Course.getUserCollectCourses", p -> {
            List<JSONObject> list = new ArrayList<JSONObject>();
            String prefix = p.getString("userId") + "|";
            for (String key : collects.keySet())
                if (key.startsWith(prefix)) list.add(0, courseJson(courses.get(key.substring(prefix.length())), null, false));
            return page(list, p);
        });
        // Module "Common": home, texts, version, VIP and orders
        calls.put("Common.getHomeRecommend", p -> {
            List<JSONObject> list = new ArrayList<JSONObject>();
            int i = 0;
            for (JSONObject b : objs(data, "banners")) {
                int type = b.getIntValue("type");
                list.add(obj("imgUrl", fileUrl("/img/banner_" + (++i) + ".png"), "type", type, "title", b.getString("title"),
                        "content", type == 2 ? fileUrl("/page/" + b.getString("page") + ".html") : b.getString("content")));
            }
            return page(list, null);
        });
        calls.put("Common.getProtocolByVIP", p -> {
            String text = data.getJSONObject("texts").getString(p.getString("title"));
            return text == null ? fail(NO_DATA, "no such text") : ok(obj("content", text));
        });
        calls.put("Common.getBoxNewVersion", p -> {
            JSONObject v = data.getJSONObject("version");
            boolean newer = compareVersions(v.getString("versionName"), p.getString("boxVersion")) > 0;
            return ok(obj("newVersion", newer, "whetherUpgrade", newer && v.getBooleanValue("forced"), "versionName", v.getString("versionName"),
                    "description", v.getString("description"), "downloadUrl", fileUrl("/download/" + v.getString("apk"))));
        });
        calls.put("Common.getVipCardTypeList", p -> page(objs(data, "vipCardTypes"), null));
        calls.put("Common.vipActivation", CourseServer::vipActivation);
        calls.put("Common.addPurchaseOrder", CourseServer::addOrder);
        calls.put("Common.getAppPayParams", CourseServer::wxPayParams);
        calls.put("Common.getPurchaseOrderInfo", p -> {
            JSONObject o = orders.get(p.getString("purchaseId"));
            if (o == null || !isEmpty(p.getString("userId")) && !p.getString("userId").equals(o.getString("userId"))) return fail(NO_DATA, "unknown order");
            JSONObject u = users.get(o.getString("userId"));
            JSONObject info = obj("purchaseId", o.getString("purchaseId"), "status", o.getIntValue("status"), "typeId", o.getString("typeId"),
                    "price", o.getString("price"), "isVip", isVip(u) ? "1" : "0", "vipDays", vipDays(u));
            if (o.getIntValue("status") == 1) return ok(info);
            JSONObject r = fail(NOT_PAID, "order not paid");
            r.put("data", info);
            return r;
        });
        calls.put("Common.updatePurchaseOrderPay", p -> {
            JSONObject o = orders.get(p.getString("purchaseId"));
            if (o == null) return fail(NO_DATA, "unknown order");
            if (o.getIntValue("status") != 1) o.put("status", 2);
            return ok(obj("purchaseId", o.getString("purchaseId"), "status", o.getIntValue("status")));
        });
    }

    // ---------------------------------------------------------------- accounts

    static JSONObject login(JSONObject p) {
        String id = p.getString("userId");
        if (isEmpty(id)) return fail("3011", "user id missing");
        if (id.contains("@")) return fail("3012", "no account uses an e-mail address");
        JSONObject u = users.get(id);
        if (u == null) return fail(NO_USER, "not registered");
        if (u.getBooleanValue("stopped")) return fail("2005", "account stopped");
        if (!pwdMatches(u, p.getString("userPwd"))) return fail("3010", "wrong password");
        u.put("token", randomHex(32)); // one token per user: an older one now reads as "logged in elsewhere"
        return ok(userJson(u));
    }

    static JSONObject improveUserInfo(JSONObject p) {
        JSONObject u = users.get(p.getString("userId"));
        if (u == null) return fail(NO_DATA, "user not found");
        if (p.containsKey("cityId")) {
            if (cityById(p.getString("cityId")) == null) return fail(NO_DATA, "unknown city");
            u.put("cityId", p.getString("cityId"));
        }
        if (p.containsKey("sex")) {
            int sex = p.getIntValue("sex");
            if (sex < 0 || sex > 2) return fail(NO_DATA, "bad sex");
            u.put("sex", sex);
        }
        if (!isEmpty(p.getString("nickName"))) u.put("nickName", p.getString("nickName").trim());
        if (!isEmpty(p.getString("ico"))) u.put("ico", p.getString("ico"));
        return ok(userJson(u));
    }

    static JSONObject sendMessage(JSONObject p) throws IOException {
        String mobile = p.getString("mobile");
        if (users.get(mobile) == null) return fail(NO_USER, "mobile not registered");
        String code = String.valueOf(100000 + RND.nextInt(900000));
        smsCodes.put(mobile, new String[] {code, String.valueOf(System.currentTimeMillis() + 10 * MINUTE)});
        sms(mobile, code);
        return ok(null);
    }

    static JSONObject checkCode(JSONObject p) {
        String mobile = p.getString("mobile");
        String[] sent = smsCodes.get(mobile);
        if (sent == null || Long.parseLong(sent[1]) < System.currentTimeMillis()) return fail(NO_DATA, "no code sent, or it expired");
        if (!sent[0].equals(p.getString("userCode"))) return fail(CODE_WRONG, "wrong code");
        smsCodes.remove(mobile);
        String token = randomHex(32);
        resetTokens.put(token, new String[] {mobile, String.valueOf(System.currentTimeMillis() + 30 * MINUTE)});
        return ok(obj("encryCode", sent[0], "tokenStr", token));
    }

    static JSONObject forgetPwd(JSONObject p) {
        String[] t = resetTokens.get(p.getString("tokenStr"));
        if (t == null || Long.parseLong(t[1]) < System.currentTimeMillis()) return fail(NO_DATA, "reset token unknown or expired");
        if (!matches(p.getString("password"), PWD_RULE)) return fail(BAD_FORMAT, "password must be 6-18 letters or digits");
        JSONObject u = users.get(t[0]);
        if (u == null) return fail(NO_USER, "user not found");
        setPwd(u, p.getString("password"));
        resetTokens.remove(p.getString("tokenStr"));
        return ok(null);
    }

    /**
     * No text message is sent. The code is appended to sms.log as one "mobile,code" line per
     * request and printed to standard output, and those are the only places it can be read.
     */
    static void sms(String mobile, String code) throws IOException {
        PrintWriter w = new PrintWriter(new FileWriter(new File(DIR, "sms.log"), true));
        try { w.println(mobile + "," + code); } finally { w.close(); }
        System.out.println("SMS to " + mobile + ": " + code);
    }

    static String register(String mobile, String pwd, String pwd2, String nickName) {
        if (!matches(mobile, MOBILE_RULE)) return "请输入11位手机号";
        if (users.containsKey(mobile)) return "该手机号已注册";
        if (!matches(pwd, PWD_RULE)) return "密码为6-18位字母或数字";
        if (!pwd.equals(pwd2)) return "两次密码输入不一致";
        JSONObject u = obj("userId", mobile, "nickName", nickName == null ? "" : nickName.trim(), "sex", 0, "cityId", "");
        setPwd(u, pwd);
        users.put(mobile, u);
        return null;
    }

    static JSONObject userJson(JSONObject u) {
        JSONObject c = cityById(u.getString("cityId"));
        String ico = u.getString("ico");
        return obj("userId", u.getString("userId"), "userName", u.getString("userId"), "mobile", u.getString("userId"), "token", u.getString("token"),
                "isVip", isVip(u) ? "1" : "0", "vipDays", vipDays(u), "userType", u.getIntValue("userType"),
                "icoPath", isEmpty(ico) ? "" : "http://" + data.getString("uploadHost") + ":" + httpPort + "/" + ico,
                "nickName", u.getString("nickName"), "sex", u.getIntValue("sex"),
                "province", c == null ? "" : c.getString("province"), "provinceId", c == null ? "" : c.getString("provinceId"),
                "city", c == null ? "" : c.getString("city"), "cityId", c == null ? "" : c.getString("cityId"));
    }

    static void setPwd(JSONObject u, String pwd) {
        u.put("salt", randomHex(8));
        u.put("pwdHash", sha256(u.getString("salt") + ":" + pwd));
    }

    static boolean pwdMatches(JSONObject u, String pwd) {
        return pwd != null && sha256(u.getString("salt") + ":" + pwd).equals(u.getString("pwdHash"));
    }

    static boolean isVip(JSONObject u) { return u != null && u.getLongValue("vipUntil") > System.currentTimeMillis(); }

    static int vipDays(JSONObject u) {
        return isVip(u) ? (int) ((u.getLongValue("vipUntil") - System.currentTimeMillis() + DAY - 1) / DAY) : 0;
    }

    static void extendVip(JSONObject u, int days) {
        u.put("vipUntil", Math.max(System.currentTimeMillis(), u.getLongValue("vipUntil")) + days * DAY);
    }

    static JSONObject city(String name) {
        if (isEmpty(name)) return null;
        String n = name.trim().replaceAll("[市省区]$", "");
        for (JSONObject c : objs(data, "cities")) if (c.getString("city").equals(n)) return c;
        return null;
    }

    static JSONObject cityById(String id) {
        for (JSONObject c : objs(data, "cities")) if (c.getString("cityId").equals(id)) return c;
        return null;
    }

    // ---------------------------------------------------------------- courses and study

    static JSONObject courseJson(JSONObject c, String userId, boolean detail) {
        String id = c.getString("courseId");
        JSONObject s = subjects.get(c.getString("subjectId"));
        JSONObject o = obj("courseId", id, "siteId", c.containsKey("siteId") ? c.getString("siteId") : data.getString("siteId"),
                "organId", c.getIntValue("organId"), "organName", data.getJSONObject("organs").getString(c.getString("organId")),
                "classifyId", c.getIntValue("classifyId"), "subjectId", c.getString("subjectId"), "subjectName", s == null ? "" : s.getString("subjectName"),
                "title", c.getString("title"), "imgUrl", fileUrl("/img/course_" + id + ".png"), "teaName", c.getString("teaName"),
                "watchCnt", c.getIntValue("watchCnt"), "playNum", c.getIntValue("playNum"), "videoNum", c.getJSONArray("lessons").size());
        if (detail) {
            o.put("speakerName", c.getString("teaName"));
            o.put("summary", c.getString("summary"));
            o.put("supportCnt", c.getIntValue("supportCnt"));
            o.put("isCollect", collects.containsKey(userId + "|" + id) ? 1 : 0);
            o.put("isSupport", supports.containsKey(userId + "|" + id) ? 1 : 0);
            o.put("imgDetailUrl", fileUrl("/img/course_" + id + "_detail.png"));
            o.put("shareUrl", fileUrl("/course/" + id + ".html"));
        }
        return o;
    }

    static JSONObject courseList(JSONObject p) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        String keyword = p.getString("keyword");
        for (JSONObject c : courses.values()) {
            if (p.containsKey("classifyId") && c.getIntValue("classifyId") != p.getIntValue("classifyId")) continue;
            if (p.containsKey("organId") && c.getIntValue("organId") != p.getIntValue("organId")) continue;
            if (!sameOrAbsent(p, c, "subjectId") || !sameOrAbsent(p, c, "schoolId") || !sameOrAbsent(p, c, "gradeId")) continue;
            if (!isEmpty(keyword) && !c.getString("title").toLowerCase().contains(keyword.trim().toLowerCase())) continue;
            list.add(c);
        }
        final int sort = p.getIntValue("sortType");
        if (sort == 2 || sort == 3) Collections.sort(list, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                return sort == 2 ? b.getString("created").compareTo(a.getString("created")) : b.getIntValue("playNum") - a.getIntValue("playNum");
            }
        });
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject c : list) out.add(courseJson(c, null, false));
        return page(out, p);
    }

    static boolean sameOrAbsent(JSONObject p, JSONObject c, String key) {
        return isEmpty(p.getString(key)) || p.getString(key).equals(c.getString(key));
    }

    static JSONObject videoList(JSONObject p) {
        JSONObject c = courses.get(p.getString("courseId"));
        if (c == null) return page(new ArrayList<JSONObject>(), null);
        String userId = p.getString("userId");
        JSONObject u = users.get(userId);
        boolean vip = isVip(u);
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject l : objs(c, "lessons")) {
            JSONObject st = studies.get(userId + "|" + l.getString("videoId"));
            JSONObject v = obj("videoId", l.getString("videoId"), "videoName", l.getString("videoName"), "videoType", l.getIntValue("videoType"),
                    "learnState", st != null && st.getBooleanValue("finished") ? 1 : 0, "totalLength", l.getIntValue("totalLength"));
            boolean open = l.getIntValue("videoType") == 1 || vip; // VIP lessons give their addresses to VIP users only
            for (String def : new String[] {"fhd", "hd", "sd", "ld"}) {
                String url = "";
                if (open && ("," + l.getString("defs") + ",").contains("," + def + ",")) {
                    url = fileUrl("/video/" + l.getString("videoId") + "_" + def + ".mp4");
                    if (l.getIntValue("videoType") != 1) url += "?token=" + u.getString("token");
                }
                v.put(def + "Url", url);
            }
            list.add(v);
        }
        return page(list, null);
    }

    static JSONObject mark(JSONObject p, Map<String, Long> rows, String what) {
        JSONObject c = courses.get(p.getString("courseId"));
        if (c == null || users.get(p.getString("userId")) == null) return fail(NO_DATA, "unknown user or course");
        String key = p.getString("userId") + "|" + c.getString("courseId");
        if (rows.containsKey(key)) return fail(ALREADY, "already " + what);
        rows.put(key, System.currentTimeMillis());
        if (rows == supports) c.put("supportCnt", c.getIntValue("supportCnt") + 1);
        return ok(null);
    }

    /** startWatchCourse (end == false) and afterWatchCourse (end == true). */
    static JSONObject watch(JSONObject p, boolean end) {
        JSONObject c = courses.get(p.getString("courseId")), l = lessons.get(p.getString("videoId"));
        if (c == null || l == null || !l.getString("courseId").equals(c.getString("courseId"))) return fail(NO_DATA, "unknown course or lesson");
        if (!end) c.put("playNum", c.getIntValue("playNum") + 1);
        JSONObject st = study(p.getString("userId"), c.getString("courseId"), l.getString("videoId"));
        if (st != null && end) {
            st.put("node", p.getLongValue("node"));
            if (p.getIntValue("isFinish") == 1) st.put("finished", true);
        }
        return ok(obj("playNum", c.getIntValue("playNum")));
    }

    /** The study record of a user and lesson, created on first use and touched on each use; null for an unknown user. */
    static JSONObject study(String userId, String courseId, String videoId) {
        if (users.get(userId) == null) return null;
        String key = userId + "|" + videoId;
        JSONObject st = studies.get(key);
        if (st == null) studies.put(key, st = obj("userId", userId, "courseId", courseId, "videoId", videoId, "node", 0L, "finished", false));
        st.put("last", System.currentTimeMillis());
        return st;
    }

    static JSONObject watchCount(JSONObject p) {
        JSONObject c = courses.get(p.getString("courseId"));
        if (c == null) return fail(NO_DATA, "unknown course");
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        events.add(obj("date", today, "courseId", c.getString("courseId")));
        c.put("watchCnt", c.getIntValue("watchCnt") + 1);
        int todayCnt = 0;
        for (JSONObject e : events) if (today.equals(e.getString("date")) && c.getString("courseId").equals(e.getString("courseId"))) todayCnt++;
        return ok(obj("watchCnt", c.getIntValue("watchCnt"), "todayCnt", todayCnt));
    }

    static JSONObject userCourses(JSONObject p) {
        final Map<String, Long> last = new HashMap<String, Long>();
        Map<String, Integer> done = new HashMap<String, Integer>();
        for (JSONObject st : studies.values()) {
            if (!st.getString("userId").equals(p.getString("userId"))) continue;
            String cid = st.getString("courseId");
            last.put(cid, Math.max(st.getLongValue("last"), last.containsKey(cid) ? last.get(cid) : 0L));
            done.put(cid, (done.containsKey(cid) ? done.get(cid) : 0) + (st.getBooleanValue("finished") ? 1 : 0));
        }
        List<String> ids = new ArrayList<String>(last.keySet());
        Collections.sort(ids, new Comparator<String>() {
            public int compare(String a, String b) { return last.get(b).compareTo(last.get(a)); }
        });
        int learnStat = p.containsKey("learnStat") ? p.getIntValue("learnStat") : -1;
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (String id : ids) {
            JSONObject c = courseJson(courses.get(id), null, false);
            boolean finished = done.get(id) >= c.getIntValue("videoNum");
            if (learnStat == 1 && !finished || learnStat == 0 && finished) continue;
            c.put("videoStudiedNum", done.get(id));
            list.add(c);
        }
        return page(list, p);
    }

    // ---------------------------------------------------------------- VIP and orders

    static JSONObject vipActivation(JSONObject p) {
        JSONObject u = users.get(p.getString("userId"));
        if (u == null) return fail(NO_USER, "user not found");
        if (isEmpty(p.getString("vipCardId")) || isEmpty(p.getString("passWord"))) return fail(NO_DATA, "card number and password required");
        for (JSONObject card : objs(data, "activationCards")) {
            if (!card.getString("cardId").equals(p.getString("vipCardId"))) continue;
            if (!card.getString("passWord").equals(p.getString("passWord"))) return fail(CARD_PWD_WRONG, "wrong card password");
            if (card.containsKey("usedBy")) return fail(CARD_USED, "card already used");
            card.put("usedBy", u.getString("userId"));
            extendVip(u, cardType(card.getString("typeId"), null).getIntValue("days"));
            return ok(userJson(u));
        }
        return fail(CARD_UNKNOWN, "card not found");
    }

    static JSONObject cardType(String typeId, String price) {
        for (JSONObject t : objs(data, "vipCardTypes"))
            if (t.getString("typeId").equals(typeId) || t.getString("value").equals(price)) return t;
        return null;
    }

    static JSONObject addOrder(JSONObject p) {
        JSONObject u = users.get(p.getString("userId"));
        if (u == null) return fail(NO_USER, "user not found");
        JSONObject type = cardType(null, p.getString("price"));
        if (type == null) return fail(NO_DATA, "no card has this price");
        long now = System.currentTimeMillis();
        JSONObject o = null;
        for (JSONObject x : orders.values()) // a repeated request (Volley retries once) gets the same pending order
            if (x.getString("userId").equals(u.getString("userId")) && x.getString("typeId").equals(type.getString("typeId"))
                    && x.getIntValue("status") == 0 && now - x.getLongValue("created") < MINUTE) o = x;
        if (o == null) {
            String id = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(now)) + String.format("%04d", ++orderSeq % 10000);
            o = obj("purchaseId", id, "userId", u.getString("userId"), "typeId", type.getString("typeId"), "price", type.getString("value"),
                    "status", 0, "created", now);
            orders.put(id, o);
        }
        return ok(obj("purchaseId", o.getString("purchaseId"), "typeId", o.getString("typeId"), "typeName", type.getString("typeName"),
                "price", o.getString("price"), "status", 0));
    }

    static JSONObject wxPayParams(JSONObject p) {
        JSONObject o = orders.get(p.getString("purchaseId"));
        if (o == null || !o.getString("typeId").equals(p.getString("type"))) return fail(NO_DATA, "unknown order");
        if (o.getIntValue("status") == 1) return fail(ALREADY_PAID, "order already paid");
        JSONObject wx = data.getJSONObject("wxpay");
        // The prepay id is made up here from the clock and eight random hex digits rather than
        // obtained from a payment service. It is stored on the order, so repeated calls for the
        // same order sign the same id with a fresh nonce and timestamp.
        if (!o.containsKey("prepayid")) o.put("prepayid", "wx" + System.currentTimeMillis() + randomHex(8));
        Map<String, String> req = new TreeMap<String, String>();
        req.put("appid", wx.getString("appid"));
        req.put("partnerid", wx.getString("partnerid"));
        req.put("prepayid", o.getString("prepayid"));
        req.put("package", "Sign=WXPay");
        req.put("noncestr", randomHex(16));
        req.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        StringBuilder s = new StringBuilder();
        for (Map.Entry<String, String> e : req.entrySet()) s.append(e.getKey()).append('=').append(e.getValue()).append('&');
        JSONObject r = new JSONObject(true);
        r.putAll(req);
        r.put("sign", md5(s + "key=" + wx.getString("key")).toUpperCase());
        r.put("packageValue", r.remove("package")); // the app reads the prepay parameters under PayReq's field names
        return ok(r);
    }

    /** The payment provider's confirmation (POST /pay/notify orderId=&provider=alipay|wxpay): the only way an order gets paid. */
    static JSONObject payNotify(Map<String, String> f) {
        JSONObject o = orders.get(f.get("orderId"));
        String provider = f.get("provider");
        if (o == null) return fail(NO_DATA, "unknown order");
        if (!"alipay".equals(provider) && !"wxpay".equals(provider)) return fail(NO_DATA, "unknown provider");
        if (o.getIntValue("status") != 1) {
            o.put("status", 1);
            extendVip(users.get(o.getString("userId")), cardType(o.getString("typeId"), null).getIntValue("days"));
        }
        return ok(obj("purchaseId", o.getString("purchaseId"), "status", 1));
    }

    // ---------------------------------------------------------------- replies

    static JSONObject ok(Object d) {
        JSONObject r = obj("code", OK, "msg", "success");
        if (d != null) r.put("data", d);
        return r;
    }

    static JSONObject fail(String code, String msg) { return obj("code", code, "msg", msg); }

    /** A list reply: one page (index = offset, limit 0 = all) of all the matches; cnt is the number of all matches. */
    static JSONObject page(List<JSONObject> all, JSONObject p) {
        int index = p == null ? 0 : Math.max(0, p.getIntValue("index")), limit = p == null ? 0 : p.getIntValue("limit");
        int end = limit <= 0 ? all.size() : Math.min(all.size(), index + limit);
        List<JSONObject> rows = index < end ? all.subList(index, end) : new ArrayList<JSONObject>();
        JSONObject r = rows.isEmpty() ? obj("code", NO_DATA, "msg", "no data", "data", "") : obj("code", OK, "msg", "success", "data", rows);
        r.put("cnt", all.size());
        return r;
    }

    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    // ---------------------------------------------------------------- HTTP

    static class Reply {
        int status = 200;
        String type;
        byte[] body;
        String location;
        Reply(String type, byte[] body) { this.type = type; this.body = body; }
    }

    static void handle(HttpExchange ex) {
        try {
            byte[] body = readAll(ex.getRequestBody());
            Reply r;
            synchronized (CourseServer.class) { r = route(ex, body); }
            if (r == null) r = text(404, "not found");
            send(ex, r);
        } catch (Exception e) {
            e.printStackTrace();
            try { send(ex, text(500, String.valueOf(e))); } catch (IOException ignored) { }
        } finally {
            ex.close();
        }
    }

    static Reply route(HttpExchange ex, byte[] body) throws Exception {
        String path = ex.getRequestURI().getPath();
        boolean isPost = "POST".equals(ex.getRequestMethod());
        Map<String, String> q = form(ex.getRequestURI().getRawQuery());
        if (path.endsWith("/interface/EduInterface.php")) return json(edu(body));
        if (path.equals("/log/getRecordVideoConfig")) return json(ok(obj("record_space_time", data.getString("recordSpaceTime"))));
        if (path.equals("/log/recordVideoHistory")) {
            Map<String, String> f = form(new String(body, StandardCharsets.UTF_8));
            JSONObject l = lessons.get(f.get("courseware_id"));
            if (l != null && l.getString("courseId").equals(f.get("course_id"))) study(f.get("uid"), l.getString("courseId"), l.getString("videoId"));
            return json(ok(null));
        }
        if (path.equals("/static/js/plugin/uploadify/uploadInfo.php") && isPost) return upload(ex, body);
        if (path.equals("/pay/notify") && isPost) {
            Map<String, String> f = form(new String(body, StandardCharsets.UTF_8));
            f.putAll(q);
            return json(payNotify(f));
        }
        if (path.equals("/login/loginMobileRegist.php")) return isPost ? registerPost(ex, body) : html(registerPage(""));
        if (path.equals("/login/loginMobileRegistSuccess.php")) return html("<p>注册成功：" + esc(q.get("userName")) + "</p>");
        if (path.startsWith("/img/") && path.endsWith(".png")) return new Reply("image/png", png(path));
        if (path.startsWith("/upload/") && uploads.containsKey(path.substring(1))) return new Reply("image/jpeg", uploads.get(path.substring(1)));
        if (path.startsWith("/video/")) return video(path.substring(7), q.get("token"));
        if (path.startsWith("/page/") && path.endsWith(".html")) {
            String page = data.getJSONObject("pages").getString(path.substring(6, path.length() - 5));
            return page == null ? null : html(page);
        }
        if (path.startsWith("/course/") && path.endsWith(".html")) {
            JSONObject c = courses.get(path.substring(8, path.length() - 5));
            return c == null ? null : html("<h2>" + esc(c.getString("title")) + "</h2><p>主讲：" + esc(c.getString("teaName")) + "</p>" + c.getString("summary"));
        }
        if (path.equals("/download/" + data.getJSONObject("version").getString("apk"))) return new Reply("application/vnd.android.package-archive", apk());
        return null;
    }

    static JSONObject edu(byte[] body) throws Exception {
        JSONObject req = JSON.parseObject(new String(body, StandardCharsets.UTF_8));
        Object params = req.get("Parameters"); // JSON text inside the JSON body ("" when the app passes no map)
        JSONObject p = params instanceof JSONObject ? (JSONObject) params
                : params == null || params.toString().trim().isEmpty() ? new JSONObject() : JSON.parseObject(params.toString());
        Call call = calls.get(req.getString("Module") + "." + req.getString("Handler"));
        return call == null ? fail(NO_DATA, "unknown call " + req.getString("Module") + "." + req.getString("Handler")) : call.run(p);
    }

    static Reply upload(HttpExchange ex, byte[] body) {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String boundary = type.contains("boundary=") ? type.substring(type.indexOf("boundary=") + 9).trim() : null;
        String s = new String(body, StandardCharsets.ISO_8859_1); // one char per byte, so indexes are byte offsets
        int file = boundary == null ? -1 : s.indexOf("filename=\"");
        int start = file < 0 ? -1 : s.indexOf("\r\n\r\n", file);
        int end = start < 0 ? -1 : s.indexOf("\r\n--" + boundary, start + 4);
        if (end < 0) return json(fail(NO_DATA, "no file"));
        byte[] img = new byte[end - start - 4];
        System.arraycopy(body, start + 4, img, 0, img.length);
        String labUrl = "upload/avatar/" + System.currentTimeMillis() + "_" + (++uploadSeq) + ".jpg";
        uploads.put(labUrl, img);
        JSONObject r = ok(null);
        r.put("host", data.getString("uploadHost"));
        r.put("port", String.valueOf(httpPort));
        r.put("lab_url", labUrl);
        return json(r);
    }

    static Reply registerPost(HttpExchange ex, byte[] body) {
        Map<String, String> f = form(new String(body, StandardCharsets.UTF_8));
        String mobile = f.get("mobile") == null ? null : f.get("mobile").trim();
        String error = register(mobile, f.get("password"), f.get("password2"), f.get("nickName"));
        // the app reads the name between the first "=" and the first "&" of this address
        String next = "/login/loginMobileRegistSuccess.php?userName=" + mobile + "&t=" + System.currentTimeMillis();
        if ("XMLHttpRequest".equals(ex.getRequestHeaders().getFirst("X-Requested-With")))
            return json(error == null ? obj("code", OK, "url", next) : fail(NO_DATA, error));
        if (error != null) return html(registerPage(error));
        Reply r = new Reply("text/plain; charset=utf-8", new byte[0]);
        r.status = 303;
        r.location = next;
        return r;
    }

    static String registerPage(String error) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>注册</title></head><body>"
                + "<form id=\"f\" method=\"post\" action=\"/login/loginMobileRegist.php\">"
                + "<p><input name=\"mobile\" placeholder=\"手机号\" maxlength=\"11\"></p><p><input name=\"nickName\" placeholder=\"昵称（可选）\"></p>"
                + "<p><input name=\"password\" type=\"password\" placeholder=\"密码（6-18位字母或数字）\"></p>"
                + "<p><input name=\"password2\" type=\"password\" placeholder=\"确认密码\"></p>"
                + "<p id=\"err\" style=\"color:#c00\">" + esc(error) + "</p><p><button type=\"submit\">注册</button></p></form>"
                + "<script>document.getElementById('f').onsubmit=function(e){e.preventDefault();var f=this,x=new XMLHttpRequest(),q=[];"
                + "for(var i=0;i<f.elements.length;i++)if(f.elements[i].name)q.push(f.elements[i].name+'='+encodeURIComponent(f.elements[i].value));"
                + "x.open('POST',f.action);x.setRequestHeader('Content-Type','application/x-www-form-urlencoded');x.setRequestHeader('X-Requested-With','XMLHttpRequest');"
                + "x.onload=function(){var r=JSON.parse(x.responseText);if(r.url)location.href=r.url;else document.getElementById('err').textContent=r.msg;};"
                + "x.send(q.join('&'));};</script></body></html>";
    }

    static Reply video(String name, String token) {
        int cut = name.lastIndexOf('_');
        JSONObject l = cut < 0 || !name.endsWith(".mp4") ? null : lessons.get(name.substring(0, cut));
        String def = cut < 0 ? "" : name.substring(cut + 1, name.length() - 4);
        if (l == null || !("," + l.getString("defs") + ",").contains("," + def + ",")) return null;
        if (l.getIntValue("videoType") != 1) { // a VIP lesson plays only for a VIP user's current token
            JSONObject viewer = null;
            for (JSONObject u : users.values()) if (token != null && token.equals(u.getString("token"))) viewer = u;
            if (!isVip(viewer)) return text(403, "VIP lesson");
        }
        // The reply is typed video/mp4 but is not an MP4 container. It is one UTF-8 header line,
        // from which the app's player reads the length in ms (totalLength seconds times 1000),
        // followed by filler bytes, with 16 KiB plus one byte per second of lesson in all. For
        // example, totalLength 90 gives a 16474-byte body whose header says 90000.
        byte[] b = new byte[16 * 1024 + l.getIntValue("totalLength")];
        byte[] head = ("PENGYUN-VIDEO " + l.getIntValue("totalLength") * 1000L + " " + name + " " + l.getString("videoName") + "\n").getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < b.length; i++) b[i] = i < head.length ? head[i] : (byte) (i * 31 + name.hashCode());
        return new Reply("video/mp4", b);
    }

    static byte[] png(String name) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xffff) / 65536f, 0.45f, 0.85f);
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /**
     * The download is typed as an Android package but is a zip holding only version.txt, with no
     * manifest or code, so it is not an installable APK.
     */
    static byte[] apk() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(out);
        zip.putNextEntry(new ZipEntry("version.txt"));
        zip.write(("com.norveto.pengyun " + data.getJSONObject("version").getString("versionName") + "\n").getBytes(StandardCharsets.UTF_8));
        zip.close();
        return out.toByteArray();
    }

    static void send(HttpExchange ex, Reply r) throws IOException {
        byte[] b = r.body;
        if (r.location != null) ex.getResponseHeaders().set("Location", r.location);
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.sendResponseHeaders(r.status, b.length == 0 ? -1 : b.length);
        if (b.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(b);
            out.close();
        }
    }

    static Reply json(JSONObject o) { return new Reply("application/json; charset=utf-8", JSON.toJSONString(o, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8)); }

    static Reply html(String s) { return new Reply("text/html; charset=utf-8", s.getBytes(StandardCharsets.UTF_8)); }

    static Reply text(int status, String s) {
        Reply r = new Reply("text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        r.status = status;
        return r;
    }

    // ---------------------------------------------------------------- helpers

    static Map<String, String> form(String s) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        if (s == null) return m;
        try {
            for (String pair : s.split("&")) {
                if (pair.isEmpty()) continue; // Volley ends its form bodies with "&"
                int eq = pair.indexOf('=');
                m.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return m;
    }

    static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = (b == null ? "0" : b).split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = num(i < x.length ? x[i] : "0") - num(i < y.length ? y[i] : "0");
            if (d != 0) return d;
        }
        return 0;
    }

    static int num(String s) {
        String d = s.replaceAll("\\D.*", "");
        return d.isEmpty() ? 0 : Integer.parseInt(d);
    }

    static String join(JSONArray a) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < a.size(); i++) s.append(i > 0 ? "," : "").append(a.getString(i));
        return s.toString();
    }

    static String fileUrl(String path) { return "http://" + data.getString("fileHost") + (httpPort == 80 ? "" : ":" + httpPort) + path; }

    static boolean isEmpty(String s) { return s == null || s.trim().isEmpty(); }

    static boolean matches(String s, String regex) { return s != null && s.matches(regex); }

    static String esc(String s) { return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;"); }

    static String randomHex(int len) {
        StringBuilder s = new StringBuilder();
        while (s.length() < len) s.append(Integer.toHexString(RND.nextInt(16)));
        return s.toString();
    }

    static String sha256(String s) { return digest("SHA-256", s); }

    static String md5(String s) { return digest("MD5", s); }

    static String digest(String algorithm, String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(s.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
