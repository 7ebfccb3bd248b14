package backend;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * Accounts, log-in and sessions of the backend stand-in. A session is logged in when it holds the
 * user's key under "userKey"; routes that need a user answer NOT_LOGGED_IN otherwise.
 */
public class Accounts {

    public static final String NOT_LOGGED_IN = "抱歉，您没有登录，或者太长时间没有使用，网站帮您自动登出了！";
    public static final String DEPT_ROLE = "personInfoManager";

    static void register(Backend b) {
        b.route("userLoginByNamePswPhone.do", new Backend.Handler() {
            @Override
            public Object handle(Backend.Request r) {
                JSONObject user = byNameOrPhone(r.backend, r.params.get("username"));
                if (user == null || !user.getString("password").equals(hash(r.params.get("password")))) {
                    return Backend.fail("用户名或密码错误！");
                }
                return loggedIn(r, user);
            }
        });
        b.route("userLoginByToken.do", new Backend.Handler() {
            @Override
            public Object handle(Backend.Request r) {
                String key = r.backend.tokens.get(r.params.get("token"));
                if (key == null) {
                    return Backend.fail("登录已失效，请重新登录！");
                }
                return loggedIn(r, r.backend.users.get(key));
            }
        });
        b.route("userReadDeptRoleAndRight.do", new Backend.Handler() {
            @Override
            public Object handle(Backend.Request r) {
                JSONObject user = user(r);
                if (user == null) {
                    return Backend.fail(NOT_LOGGED_IN);
                }
                JSONObject o = Backend.ok(null);
                o.put("deptrole", DEPT_ROLE);
                o.put("personO", personO(user));
                return o;
            }
        });
    }

    /** Creates an account with the phone as its name; the password is kept as a hash. */
    public static JSONObject createUser(Backend b, String phone, String password) {
        JSONObject user = new JSONObject();
        user.put("key", b.nextKey("U"));
        user.put("BASE_PHONE", phone);
        user.put("BASE_NICENAME", "用户" + phone.substring(phone.length() - 4));
        user.put("BASE_HEAD_PHOTO", "");
        user.put("password", hash(password));
        b.users.put(user.getString("key"), user);
        return user;
    }

    public static JSONObject byNameOrPhone(Backend b, String name) {
        for (JSONObject user : b.users.values()) {
            if (user.getString("BASE_PHONE").equals(name) || user.getString("BASE_NICENAME").equals(name)) {
                return user;
            }
        }
        return null;
    }

    /** The user the session is logged in as, or null. */
    public static JSONObject user(Backend.Request r) {
        String key = (String) r.session.get("userKey");
        return key == null ? null : r.backend.users.get(key);
    }

    /** Logs the request's session in as the user and answers its new persistent token. */
    public static JSONObject loggedIn(Backend.Request r, JSONObject user) {
        r.session.put("userKey", user.getString("key"));
        String token = UUID.randomUUID().toString().replace("-", "");
        r.backend.tokens.put(token, user.getString("key"));
        JSONObject o = Backend.ok(null);
        o.put("token", token);
        return o;
    }

    /** The profile the app stores as personInfo: the user without its secrets. */
    public static JSONObject personO(JSONObject user) {
        JSONObject o = new JSONObject();
        for (String k : user.keySet()) {
            if (k.startsWith("BASE_") || k.equals("key")) {
                o.put(k, user.get(k));
            }
        }
        return o;
    }

    public static String hash(String password) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }
}
