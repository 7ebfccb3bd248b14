// Part of the stand-in for the app's HTTP backend: the person centre of the logged-in user (profile,
// head photo, phone, password questions and password, coupons, cars and check records).
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Cars, coupons and orders belong to the user whose key they hold under "userKey"; an order names
 * its car under "pvID".
 */
public class Profile {

    static void register(final Backend b) {
        b.route("personInfoUpdatePersonData.do", new Accounts.ForUser() {
            @Override
            Object handle(Backend.Request r, JSONObject user) {
                user.put("BASE_NICENAME", r.params.get("nickName"));
                user.put("BASE_REAL_NAME", r.params.get("realName"));
                return Backend.ok(Accounts.personO(user));
            }
        });
        b.route("uploadImageHeadPhoto.do", new Accounts.ForUser() {
            @Override
            Object handle(Backend.Request r, JSONObject user) throws Exception {
                byte[] image = part(r, "personInfoPersonHeadPhoto");
                if (image == null || ImageIO.read(new ByteArrayInputStream(image)) == null) {
                    return Backend.fail("上传的不是图片！");
                }
                String name = b.nextKey("H") + ".jpg";
                b.files.put(name, new Backend.Bytes("image/jpeg", image));
                user.put("BASE_HEAD_PHOTO", b.url() + "files/" + name);
                JSONObject o = Backend.ok(null);
                o.put("msg", user.getString("BASE_HEAD_PHOTO"));
                return o;
            }
        });
        b.route("personInfoBindPhoneCode.do", new Accounts.ForUser() {
            @Override
            Object handle(Backend.Request r, JSONObject user) {
                String phone = r.params.get("newPhone");
                if (Accounts.byNameOrPhone(b, phone) != null) {
                    return answer(false, "该手机号已被绑定！");
                }
                Accounts.sendSms(b, phone);
                return answer(true, "验证码已发送！");
            }
        });
        b.route("personInfoBindPhone.do", new Accounts.ForUser() {
            @Override
            Object handle(Backend.Request r, JSONObject user) {
                String phone = r.params.get("newPhone");
                if (!Accounts.smsOk(b, phone, r.params.get("code"))) {
                    return answer(false, "验证码错误！");
                }
                user.put("BASE_PHONE", phone);
                return answer(true, "绑定手机成功！");
            }
        });
        b.route("personInfoPasswordQuestion.do", new Accounts.ForUser() {
            @Override
            Object handle(Backend.Request r, JSONObject user) {
                user.put("BASE_PASSWORD_QUESTION1", r.params.get("first"));
                user.put("BASE_PASSWORD_QUESTION2", r.params.get("second"));
                return answer(true, "恭喜您，密码保护问题设置成功");
            }
        });
        b.route("personInfoSetPasswordCode.do", new Accounts.ForUser() {
            @Override
            Object handle(Backend.Request r, JSONObject user) {
                Accounts.sendSms(b, user.getString("BASE_PHONE"));
                return answer(true, "验证码已发送！");
            }
        });
        b.route("personInfoSetPassword.do", new Accounts.ForUser() {
            @Override
            Object handle(Backend.Request r, JSONObject user) {
                if (!r.params.get("one").equals(r.params.get("two"))) {
                    return answer(false, "两次输入密码不一致！");
                }
                if (!Accounts.smsOk(b, user.getString("BASE_PHONE"), r.params.get("code"))) {
                    return answer(false, "验证码错误！");
                }
                user.put("password", Accounts.hash(r.params.get("one")));
                return answer(true, "密码设置成功！");
            }
        });
        b.route("phonePersonCenterCoupon.do", new Accounts.ForUser() {
            @Override
            Object handle(Backend.Request r, JSONObject user) {
                return Backend.ok(mine(b.coupons.values(), user));
            }
        });
        b.route("personInfoShowCarList.do", new Accounts.ForUser() {
            @Override
            Object handle(Backend.Request r, JSONObject user) {
                return Backend.ok(mine(b.cars.values(), user));
            }
        });
        b.route("phonePersonCenterCarCheckRecord.do", new Accounts.ForUser() {
            @Override
            Object handle(Backend.Request r, JSONObject user) {
                JSONArray data = new JSONArray();
                for (Object o : mine(b.orders.values(), user)) {
                    JSONObject order = (JSONObject) o;
                    if (r.params.get("pvId").equals(order.getString("pvID")) && order.get("BASE_INSPECTION_RESULT") != null) {
                        data.add(order);
                    }
                }
                return Backend.ok(data);
            }
        });
    }

    /** The reply whose nested data carries the outcome: {success:true, msg, data:{success, msg}}. */
    static JSONObject answer(boolean success, String msg) {
        JSONObject data = new JSONObject();
        data.put("success", success);
        data.put("msg", msg);
        JSONObject o = Backend.ok(data);
        o.put("msg", msg);
        return o;
    }

    static JSONArray mine(Iterable<JSONObject> items, JSONObject user) {
        JSONArray list = new JSONArray();
        for (JSONObject item : items) {
            if (user.getString("key").equals(item.getString("userKey"))) {
                list.add(item);
            }
        }
        return list;
    }

    /** The content of the multipart/form-data part with that name, or null. */
    static byte[] part(Backend.Request r, String name) {
        if (r.contentType == null || !r.contentType.contains("boundary=")) {
            return null;
        }
        String boundary = "--" + r.contentType.substring(r.contentType.indexOf("boundary=") + 9);
        for (String p : new String(r.body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int head = p.indexOf("\r\n\r\n");
            if (head > 0 && p.substring(0, head).contains("name=\"" + name + "\"")) {
                return p.substring(head + 4, p.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        return null;
    }
}
