package com.norveto.pengyun;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Random;

/** What a test does on the server replacement outside the app: a person's registration form, SMS reading, a provider's payment confirmation. */
public final class Backend {

    private static final Random RANDOM = new Random();

    /** A fresh phone number, so tests never share an account. */
    public static String newPhone() {
        return "139" + (10000000 + RANDOM.nextInt(89999999));
    }

    /** Registers an account the way the registration page's form posts it; returns the phone number. */
    public static String register(String phone, String pwd) {
        post("https://api.courses.example/login/loginMobileRegist.php",
                "mobile=" + phone + "&nickName=&password=" + pwd + "&password2=" + pwd);
        return phone;
    }

    /** The last code the server "texted" to this phone (stubs/server/sms.log holds "phone,code" lines). */
    public static String lastSmsCode(String phone) {
        try {
            List<String> lines = Files.readAllLines(Paths.get(System.getProperty("courseserver.sms", "stubs/server/sms.log")),
                    StandardCharsets.UTF_8);
            for (int i = lines.size() - 1; i >= 0; i--)
                if (lines.get(i).startsWith(phone + ",")) return lines.get(i).substring(phone.length() + 1).trim();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return null;
    }

    /** A payment provider's confirmation to the merchant server (used only by a test's paying billing stand-in). */
    public static String confirmPayment(String orderId, String provider) {
        try {
            return post("http://course-service.example/pay/notify",
                    "orderId=" + URLEncoder.encode(orderId, "UTF-8") + "&provider=" + provider);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    static String post(String url, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setInstanceFollowRedirects(false);
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                byte[] buf = new byte[4096];
                for (int n; in != null && (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
            }
            return c.getResponseCode() + " " + b.toString("UTF-8");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private Backend() {
    }
}
