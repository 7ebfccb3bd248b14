// Part of the stand-in for the app's HTTP backend: accounts, log-in (password, SMS code, WeChat,
// Alipay), captchas and sessions.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.WeakHashMap;

import javax.imageio.ImageIO;

/**
 * A session is logged in when it holds the user's key under "userKey"; routes that need a user
 * answer NOT_LOGGED_IN otherwise. The session also keeps the captcha ("imageCode") and the WeChat /
 * Alipay identity ("wxId" / "zfbId") until a phone is bound to it; a user keeps the answers to its
 * two password questions as BASE_PASSWORD_QUESTION1/2. The Alipay log-in stands for one fixed
 * Alipay user.
 */
public class Accounts {

    public static final String NOT_LOGGED_IN = "抱歉，您没有登录，或者太长时间没有使用，网站帮您自动登出了！";
    public static final String DEPT_ROLE = "personInfoManager";

    private static final Random RANDOM = new Random();
    // 每个后端的短信验证码：手机号 -> 最近发出的验证码
    private static final Map<Backend, Map<String, String>> SMS = new WeakHashMap<>();

    /** A route that needs a logged-in session; it answers NOT_LOGGED_IN otherwise. */
    abstract static class ForUser implements Backend.Handler {
        @Override
        public Object handle(Backend.Request r) throws Exception {
            JSONObject user = Accounts.user(r);
            return user == null ? Backend.fail(Accounts.NOT_LOGGED_IN) : handle(r, user);
        }

        abstract Object handle(Backend.Request r, JSONObject user) throws Exception;
    }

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
        b.route("userReadDeptRoleAndRight.do", new ForUser() {
            @Override
            Object handle(Backend.Request r, JSONObject user) {
                JSONObject o = Backend.ok(null);
                o.put("deptrole", DEPT_ROLE);
                o.put("personO", personO(user));
                return o;
            }
        });
        Backend.Handler captcha = new Backend.Handler() {
            @Override
            public Object handle(Backend.Request r) throws IOException {
                return captcha(r);
            }
        };
        b.route("imageCode.do", captcha);
        b.route("forgetPasswordImageCode.do", captcha);
        b.route("phoneLoginPhoneCode.do", new Backend.Handler() {
            @Override
            public Object handle(Backend.Request r) {
                return smsSent(r.backend, r.params.get("phone"));
            }
        });
        // The WeChat and Alipay bind screens send the same field
        Backend.Handler bindCode = new Backend.Handler() {
            @Override
            public Object handle(Backend.Request r) {
                return smsSent(r.backend, r.params.get("phoneNumber"));
            }
        };
        b.route("wXLoginPhoneCodeSend.do", bindCode);
        b.route("zFBLoginPhoneCodeSend.do", bindCode);
        b.route("userRegeditByNamePsw.do", new Backend.Handler() {
            @Override
            public Object handle(Backend.Request r) {
                String phone = r.params.get("username");
                String password = r.params.get("password");
                if (!captchaOk(r)) {
                    return Backend.fail("图片验证码错误！");
                }
                if (!password.equals(r.params.get("passwordAgain"))) {
                    return Backend.fail("两次输入的密码不一致！");
                }
                if (byNameOrPhone(r.backend, phone) != null) {
                    return Backend.fail("该手机号已注册！");
                }
                if (!smsOk(r.backend, phone, r.params.get("phoneCode"))) {
                    return Backend.fail("短信验证码错误！");
                }
                return welcome(r, createUser(r.backend, phone, password), true);
            }
        });
        b.route("userLoginByPhone.do", new Backend.Handler() {
            @Override
            public Object handle(Backend.Request r) {
                JSONObject o = phoneLogin(r, r.params.get("phone"), r.params.get("phoneCode"));
                String other = r.params.get("otherPerson");
                if (o.getBooleanValue("success") && !o.getBooleanValue("alreadyHasAccount") && other != null && other.length() > 0) {
                    String recommender = JSON.parseObject(other).getString("key");
                    user(r).put("recommender", recommender);
                    // 推荐好友奖励券归推荐人
                    grantCoupon(r.backend, r.backend.users.get(recommender),
                            Places.byKey(r.backend.seed.getJSONArray("couponKinds"), "CK005"));
                }
                return o;
            }
        });
        b.route("forgetPasswordCheckAnswer.do", new Backend.Handler() {
            @Override
            public Object handle(Backend.Request r) {
                if (!captchaOk(r)) {
                    return Backend.fail("图片验证码错误！");
                }
                JSONObject user = byNameOrPhone(r.backend, r.params.get("phone"));
                if (user == null) {
                    return Backend.fail("该手机号还没有注册！");
                }
                if (!r.params.get("answer1").equals(user.getString("BASE_PASSWORD_QUESTION1"))
                        || !r.params.get("answer2").equals(user.getString("BASE_PASSWORD_QUESTION2"))) {
                    return Backend.fail("密保问题的答案不正确！");
                }
                user.put("voucher", UUID.randomUUID().toString().replace("-", ""));
                JSONObject o = Backend.ok(null);
                o.put("voucher", user.getString("voucher"));
                o.put("key", user.getString("key"));
                return o;
            }
        });
        b.route("forgetPasswordResetPassword.do", new Backend.Handler() {
            @Override
            public Object handle(Backend.Request r) {
                JSONObject user = r.backend.users.get(r.params.get("key"));
                String voucher = r.params.get("voucher");
                if (user == null || voucher == null || !voucher.equals(user.getString("voucher"))
                        || !user.getString("BASE_PHONE").equals(r.params.get("phone"))) {
                    return Backend.fail("凭证已失效，请重新回答密保问题！");
                }
                String password = r.params.get("password");
                if (password.length() == 0 || !password.equals(r.params.get("passwordAgain"))) {
                    return Backend.fail("两次输入的密码不一致！");
                }
                user.remove("voucher");
                user.put("password", hash(password));
                JSONObject o = Backend.ok(null);
                o.put("msg", "密码已重置，请用新密码登录！");
                return o;
            }
        });
        b.route("wXLoginPhone.do", new Backend.Handler() {
            @Override
            public Object handle(Backend.Request r) {
                String code = r.params.get("code");
                if (code == null || code.length() == 0) {
                    return Backend.fail("微信授权失败！");
                }
                // 以授权码换得的微信身份（openid）
                return thirdLogin(r, "wxId", "o" + hash(code).substring(0, 27));
            }
        });
        b.route("wXRegeditPhoneBindPhone.do", new Backend.Handler() {
            @Override
            public Object handle(Backend.Request r) {
                return bind(r, "wxId");
            }
        });
        b.route("zFBLoginGetSign.do", new Backend.Handler() {
            @Override
            public Object handle(Backend.Request r) {
                // Login 只把它交给 AuthTask
                String authInfo = "chejiang";
                r.session.put("zfbAuthInfo", authInfo);
                JSONObject o = Backend.ok(null);
                o.put("authInfo", authInfo);
                return o;
            }
        });
        b.route("zFBLoginByPhone.do", new Backend.Handler() {
            @Override
            public Object handle(Backend.Request r) {
                String authInfo = (String) r.session.get("zfbAuthInfo");
                String code = r.params.get("code");
                if (authInfo == null || code == null || code.length() == 0) {
                    return Backend.fail("支付宝授权失败！");
                }
                // 固定的那个支付宝用户
                return thirdLogin(r, "zfbId", "zfbUser");
            }
        });
        b.route("zFBRegeditBindPhoneByPhone.do", new Backend.Handler() {
            @Override
            public Object handle(Backend.Request r) {
                return bind(r, "zfbId");
            }
        });
    }

    /** A new captcha of four digits, kept in the session, as a PNG image. */
    static Backend.Bytes captcha(Backend.Request r) throws IOException {
        String code = String.format("%04d", RANDOM.nextInt(10000));
        r.session.put("imageCode", code);
        BufferedImage img = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 100, 40);
        g.setColor(new Color(0x33, 0x66, 0xCC));
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 28));
        g.drawString(code, 16, 30);
        g.dispose();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bos);
        return new Backend.Bytes("image/png", bos.toByteArray());
    }

    static boolean captchaOk(Backend.Request r) {
        Object code = r.session.get("imageCode");
        return code != null && code.equals(r.params.get("code"));
    }

    /** The backend's SMS codes by phone (the last code sent to each). */
    public static synchronized Map<String, String> sms(Backend b) {
        if (!SMS.containsKey(b)) {
            SMS.put(b, Collections.synchronizedMap(new HashMap<String, String>()));
        }
        return SMS.get(b);
    }

    /** Sends a new code to the phone: the stand-in for the SMS gateway writes it to the log. */
    public static String sendSms(Backend b, String phone) {
        String code = String.format("%04d", RANDOM.nextInt(10000));
        sms(b).put(phone, code);
        System.out.println("SMS to " + phone + ": " + code);
        return code;
    }

    /** True if the code is the last one sent to the phone; a right code is used up. */
    public static boolean smsOk(Backend b, String phone, String code) {
        return code != null && code.equals(sms(b).get(phone)) && sms(b).remove(phone) != null;
    }

    static JSONObject smsSent(Backend b, String phone) {
        if (phone == null || !phone.matches("1[3-9]\\d{9}")) {
            return Backend.fail("请输入正确的手机号码！");
        }
        sendSms(b, phone);
        JSONObject o = Backend.ok(null);
        o.put("msg", "验证码已发送至" + phone);
        return o;
    }

    /** Logs in by SMS code: the phone's account, or a new one for a new phone. */
    static JSONObject phoneLogin(Backend.Request r, String phone, String code) {
        if (!smsOk(r.backend, phone, code)) {
            return Backend.fail("短信验证码错误！");
        }
        JSONObject user = byNameOrPhone(r.backend, phone);
        if (user == null) {
            return welcome(r, createUser(r.backend, phone, UUID.randomUUID().toString()), true);
        }
        return welcome(r, user, false);
    }

    /** Logs in the user linked to the WeChat / Alipay identity, else keeps it for binding a phone. */
    static JSONObject thirdLogin(Backend.Request r, String field, String id) {
        r.session.put(field, id);
        JSONObject o = Backend.ok(null);
        for (JSONObject user : r.backend.users.values()) {
            if (id.equals(user.getString(field))) {
                o = loggedIn(r, user);
                o.put("msg", "登录成功！");
                o.put("needBind", false);
                return o;
            }
        }
        o.put("msg", "请绑定手机号码！");
        o.put("needBind", true);
        return o;
    }

    /** Binds the session's WeChat / Alipay identity to the phone's account (new if need be). */
    static JSONObject bind(Backend.Request r, String field) {
        Object id = r.session.get(field);
        if (id == null) {
            return Backend.fail("授权已失效，请重新登录！");
        }
        JSONObject o = phoneLogin(r, r.params.get("phoneNumber"), r.params.get("code"));
        if (o.getBooleanValue("success")) {
            user(r).put(field, id);
        }
        return o;
    }

    /** Logs the user in; a new user gets the new-user coupons, which the reply lists. */
    static JSONObject welcome(Backend.Request r, JSONObject user, boolean isNew) {
        JSONArray granted = new JSONArray();
        for (Object k : r.backend.seed.getJSONArray("couponKinds")) {
            JSONObject kind = (JSONObject) k;
            if (isNew && kind.getBooleanValue("newUser")) {
                granted.add(grantCoupon(r.backend, user, kind));
            }
        }
        JSONObject o = loggedIn(r, user);
        o.put("msg", "登录成功！");
        o.put("alreadyHasAccount", !isNew);
        o.put("coupons", granted);
        return o;
    }

    /** Gives the user a coupon of the seed kind, valid for the kind's validDays from today. */
    public static JSONObject grantCoupon(Backend b, JSONObject user, JSONObject kind) {
        JSONObject c = (JSONObject) kind.clone();
        c.put("kindKey", c.remove("key"));
        c.put("ccKey", b.nextKey("CC"));
        c.put("userKey", user.getString("key"));
        c.put("DATA_VALIDITY", "使用期限：" + LocalDate.now().plusDays(kind.getIntValue("validDays")));
        b.coupons.put(c.getString("ccKey"), c);
        return c;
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
