// Stand-in for the app's API server (http://www.weather-api.example/api.php): signed form posts, users in memory.
package stubserver;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

public class ApiServer extends Dispatcher {

    private static final String SALT = "YOUR_SIGN_SALT";

    static class User {
        int id;
        String mobile;
        String password;
        int vip;
        String vipexpiretime = "";
    }

    private final Map<String, User> users = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final List<Map<String, String>> feedback = new ArrayList<>();
    private final Random random = new Random();
    private int nextId = 10001;

    /** The sign-up code last sent to this number (it cannot be texted here). */
    public synchronized String code(String mobile) {
        return codes.get(mobile);
    }

    /** Feedback received, each with content, contact and userid when sent. */
    public synchronized List<Map<String, String>> feedback() {
        return new ArrayList<>(feedback);
    }

    /** A test's own call: one year of VIP for the user with this mobile or id. */
    public synchronized boolean makeVip(String mobileOrId) {
        for (User u : users.values()) {
            if (mobileOrId.equals(u.mobile) || mobileOrId.equals(String.valueOf(u.id))) {
                Calendar c = Calendar.getInstance();
                c.add(Calendar.YEAR, 1);
                u.vip = 1;
                u.vipexpiretime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(c.getTime());
                return true;
            }
        }
        return false;
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        if (!"/api.php".equals(request.getRequestUrl().encodedPath())) {
            return new MockResponse().setResponseCode(404);
        }
        if (!"POST".equals(request.getMethod())) {
            return new MockResponse().setResponseCode(405);
        }
        Map<String, String> p = form(request.getBody().readUtf8());
        if (!signed(p)) {
            return reply(403, 1, "签名错误", "");
        }
        String service = p.get("service");
        if ("ads.config".equals(service)) {
            return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8")
                    .setBody(AdsConfigService.answer(p));
        }
        String mobile = p.get("mobile");
        String third = p.get("type") + ":" + p.get("openId");
        User user;
        switch (String.valueOf(service)) {
            case "passport.regcode":
                if (empty(mobile)) {
                    return fail("手机号错误");
                }
                String code = String.valueOf(100000 + random.nextInt(900000));
                codes.put(mobile, code);
                System.out.println("[ApiServer] code for " + mobile + ": " + code);
                return ok("");
            case "passport.checkcode":
                return codeOk(mobile, p.get("key")) ? ok("") : fail("验证码错误");
            case "passport.registerByMobile":
                if (!codeOk(mobile, p.get("code"))) {
                    return fail("验证码错误");
                }
                if (users.containsKey(mobile)) {
                    return fail("该手机号已注册");
                }
                if (empty(p.get("password"))) {
                    return fail("密码不能为空");
                }
                user = add(mobile, mobile);
                user.password = md5(p.get("password"));
                codes.remove(mobile);
                return ok("");
            case "passport.setPassByFind":
                if (!codeOk(mobile, p.get("code"))) {
                    return fail("验证码错误");
                }
                user = users.get(mobile);
                if (user == null) {
                    return fail("该手机号未注册");
                }
                user.password = p.get("password");
                codes.remove(mobile);
                return ok("");
            case "passport.loginMobile":
                user = users.get(mobile);
                if (user == null || user.password == null || !user.password.equals(p.get("password"))) {
                    return fail("账号或密码错误");
                }
                return ok(user(user));
            case "passport.checkThird":
                return ok(users.containsKey(third) ? "1" : "0");
            case "passport.registerByThird":
                if (empty(p.get("openId"))) {
                    return fail("授权失败");
                }
                if (users.containsKey(third)) {
                    return fail("该账号已注册");
                }
                return ok(user(add(third, null)));
            case "passport.loginThird":
                user = users.get(third);
                return user == null ? fail("该账号未注册") : ok(user(user));
            case "passport.unregister":
                for (Map.Entry<String, User> e : users.entrySet()) {
                    if (String.valueOf(e.getValue().id).equals(p.get("id"))) {
                        users.remove(e.getKey());
                        return ok("");
                    }
                }
                return fail("用户不存在");
            case "feedback.add":
                if (empty(p.get("content"))) {
                    return fail("请输入反馈内容");
                }
                Map<String, String> f = new LinkedHashMap<>();
                for (String k : new String[]{"content", "contact", "userid"}) {
                    if (p.containsKey(k)) {
                        f.put(k, p.get(k));
                    }
                }
                feedback.add(f);
                return ok("");
            default:
                return fail("未知服务");
        }
    }

    private User add(String key, String mobile) {
        User u = new User();
        u.id = nextId++;
        u.mobile = mobile;
        users.put(key, u);
        return u;
    }

    private boolean codeOk(String mobile, String code) {
        return !empty(code) && code.equals(codes.get(mobile));
    }

    /** Same string as HttpUtils signs: salt, timestamp, nonce, service, then the other values ascending. */
    private static boolean signed(Map<String, String> p) {
        List<String> values = new ArrayList<>();
        for (Map.Entry<String, String> e : p.entrySet()) {
            if (!e.getKey().matches("timestamp|nonce|signature|service")) {
                values.add(e.getValue());
            }
        }
        Collections.sort(values);
        StringBuilder s = new StringBuilder(SALT).append(p.get("timestamp")).append(p.get("nonce")).append(p.get("service"));
        for (String v : values) {
            s.append(v);
        }
        return !empty(p.get("signature")) && !empty(p.get("timestamp")) && !empty(p.get("nonce"))
                && md5(s.toString()).equals(p.get("signature"));
    }

    private static Map<String, String> form(String body) {
        Map<String, String> p = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return p;
    }

    private static Map<String, Object> user(User u) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("id", u.id);
        d.put("vip", u.vip);
        d.put("vipexpiretime", u.vipexpiretime);
        return d;
    }

    private static MockResponse ok(Object data) {
        return reply(200, 0, "OK", data);
    }

    private static MockResponse fail(String msg) {
        return reply(200, 1, msg, "");
    }

    private static MockResponse reply(int status, int code, String msg, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("msg", msg);
        m.put("data", data);
        return new MockResponse().setResponseCode(status)
                .setHeader("Content-Type", "application/json; charset=utf-8").setBody(new Gson().toJson(m));
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
