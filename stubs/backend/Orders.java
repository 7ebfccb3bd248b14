// Part of the stand-in for the app's HTTP backend: the person centre's order lists and their actions.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * The person centre's order lists (car checks, seal without check, home service) and what the user
 * does with an order: pay on, cancel, ask for a refund or complain, comment, and the seal and
 * home-service steps that are the customer's. The steps of a station are not requests of the app.
 */
public class Orders {

    static void register(final Backend b) {
        b.route("phonePersonCenterOrder.do", list(b, "carCheck"));
        b.route("phonePersonCenterSealNoCheckOrder.do", list(b, "sealNoCheck"));
        b.route("phonePersonCenterHomeServiceOrder.do", list(b, "homeService"));
        b.route("phonePersonCenterCancelOrder.do", step(b, "carCheck", "NOTPAY", "CANCEL", "订单已取消！"));
        b.route("phonePersonCenterSealNoCheckCancelOrder.do", step(b, "sealNoCheck", "NOTPAY", "CANCEL", "订单已取消！"));
        b.route("phonePersonCenterHomeServiceCancelOrder.do", step(b, "homeService", "NOTPAY", "CANCEL", "订单已取消！"));
        b.route("phonePersonCenterSealNoCheckOrderReceiveInfo.do", step(b, "sealNoCheck", "STATIONSEND", "FINISH", "已确认收到资料！"));
        b.route("phonePersonCenterHomeServiceReceiveCar.do", step(b, "homeService", "RETURNCAR", "FINISH", "已确认还车！"));
        b.route("phonePersonCenterSealNoCheckOrderSendInfo.do", new Accounts.ForUser() {
            @Override
            Object handle(Backend.Request r, JSONObject user) {
                JSONObject order = order(b, user, r.params.get("key"), "sealNoCheck");
                if (order == null || !order.getString("BASE_STATE").equals("ACCEPT")) {
                    return Booking.result(false, "该订单现在不能寄出资料！");
                }
                order.put("BASE_CUSTOMER_SEND_COMPANY", r.params.get("sendCompany"));
                order.put("BASE_CUSTOMER_SEND_NUMBER", r.params.get("sendNum"));
                order.put("BASE_CUSTOMER_SEND_TIME", r.params.get("sendTime"));
                order.put("BASE_STATE", "CUSTOMERSEND");
                return Booking.result(true, "快递信息已提交！");
            }
        });
        b.route("phonePersonCenterRegretOrder.do", new Accounts.ForUser() {
            @Override
            Object handle(Backend.Request r, JSONObject user) {
                JSONObject order = order(b, user, r.params.get("key"), r.params.get("type"));
                String state = order == null ? "" : order.getString("BASE_STATE");
                // 已支付未检测的退款（爽约），检测完的申诉
                if (state.equals("PAY")) {
                    order.put("BASE_STATE", "REFUNDING");
                    return Booking.result(true, "已申请退款，工作人员将在5个工作日内退还款项！");
                }
                if (finished(order) && order.get("BASE_REGRET_RESULT") == null) {
                    order.put("BASE_STATE", "COMPLAINING");
                    return Booking.result(true, "申诉已提交，请等待工作人员处理！");
                }
                return Booking.result(false, "该订单不能申请退款或申诉！");
            }
        });
        b.route("phonePersonCenterComment.do", new Accounts.ForUser() {
            @Override
            Object handle(Backend.Request r, JSONObject user) {
                JSONObject order = order(b, user, r.params.get("orderKey"), r.params.get("fromType"));
                String level = r.params.get("commentLevel");
                String content = r.params.get("content");
                if (!finished(order) || order.get("comment") != null) {
                    return Booking.result(false, "该订单不能评价！");
                }
                if (level == null || !level.matches("[1-5]") || content == null || content.isEmpty()) {
                    return Booking.result(false, "请选择评价等级并填写评价内容！");
                }
                JSONObject comment = new JSONObject();
                comment.put("BASE_COMMENT_TIME", Booking.fmt("yyyy-MM-dd HH:mm", new Date()));
                comment.put("BASE_COMMENT_CONTENT", content);
                comment.put("BASE_COMMENT_LEVEL", Integer.parseInt(level));
                order.put("comment", comment);
                return Booking.result(true, "评价成功！");
            }
        });
        b.route("phonePersonCenterOrderContinuePay.do", new Accounts.ForUser() {
            @Override
            Object handle(Backend.Request r, JSONObject user) {
                JSONObject order = order(b, user, r.params.get("orderKey"), r.params.get("orderType"));
                if (order == null || !order.getString("BASE_STATE").equals("NOTPAY") || restTime(order) <= 0) {
                    return Booking.failure("订单已支付或已关闭！");
                }
                if (!Booking.PAY_WAYS.contains(r.params.get("payWay"))) {
                    return Booking.failure("不支持的支付方式！");
                }
                // 关联订单一起支付
                double fee = order.getDoubleValue("BASE_PAYMENT_TOTAL_FEE");
                JSONObject linked = b.orders.get(order.getString("BASE_LINK_KEY"));
                fee += linked == null ? 0 : linked.getDoubleValue("BASE_PAYMENT_TOTAL_FEE");
                JSONObject data = new JSONObject();
                data.put("success", "success");
                data.put("msg", "");
                data.put("key", order.getString("key"));
                data.put("orderInfo", Booking.payInfo(order.getString("key"), Booking.money(fee), r.params.get("payWay")));
                return Backend.ok(data);
            }
        });
    }

    /** The user's order of that type with that key, or null. */
    static JSONObject order(Backend b, JSONObject user, String key, String type) {
        JSONObject order = key == null ? null : b.orders.get(key);
        if (order == null || !order.getString("userKey").equals(user.getString("key")) || !order.getString("type").equals(type)) {
            return null;
        }
        return order;
    }

    // 检测（办理）已结束：车检 CHECKFINISH，上门取车和免检盖章 FINISH
    static boolean finished(JSONObject order) {
        return order != null && order.getString("BASE_STATE").equals(order.getString("type").equals("carCheck") ? "CHECKFINISH" : "FINISH");
    }

    // 离支付期限的秒数，向上取整
    static int restTime(JSONObject order) {
        return (int) Math.ceil((order.getLongValue("BASE_PAY_DEADLINE") - System.currentTimeMillis()) / 1000.0);
    }

    /** Closes every unpaid order whose time to pay has run out. */
    static void closeExpired(Backend b) {
        for (JSONObject order : b.orders.values()) {
            if ("NOTPAY".equals(order.getString("BASE_STATE")) && restTime(order) <= 0) {
                close(b, order);
            }
        }
    }

    /** Cancels the order; the coupons it used are unused again. */
    static void close(Backend b, JSONObject order) {
        order.put("BASE_STATE", "CANCEL");
        for (Object k : order.getJSONArray("coupons")) {
            b.coupons.get(k).remove("used");
        }
    }

    /**
     * The user's orders of the type, newest first: NOTPAY those still to be paid, with the seconds
     * left; HASPAY all others (a seal order knows no CANCEL). Unpaid orders past the deadline close.
     */
    static Backend.Handler list(final Backend b, final String type) {
        return new Accounts.ForUser() {
            @Override
            Object handle(Backend.Request r, JSONObject user) {
                JSONArray data = new JSONArray();
                closeExpired(b);
                for (JSONObject order : b.orders.values()) {
                    if (order(b, user, order.getString("key"), type) == null) {
                        continue;
                    }
                    String state = order.getString("BASE_STATE");
                    boolean notPay = state.equals("NOTPAY");
                    if (notPay == r.params.get("orderState").equals("NOTPAY") && !(type.equals("sealNoCheck") && state.equals("CANCEL"))) {
                        JSONObject o = (JSONObject) order.clone();
                        o.put("restTime", notPay ? restTime(order) : 0);
                        data.add(0, o);
                    }
                }
                return Backend.ok(data);
            }
        };
    }

    /** Moves the user's order of the type from one state to the next; a car order's linked one too. */
    static Backend.Handler step(final Backend b, final String type, final String from, final String to, final String msg) {
        return new Accounts.ForUser() {
            @Override
            Object handle(Backend.Request r, JSONObject user) {
                JSONObject order = order(b, user, r.params.get("key"), type);
                if (order == null || !order.getString("BASE_STATE").equals(from)) {
                    return Booking.result(false, "订单状态已改变，请刷新后重试！");
                }
                JSONObject linked = b.orders.get(order.getString("BASE_LINK_KEY"));
                List<JSONObject> both = linked == null ? Arrays.asList(order) : Arrays.asList(order, linked);
                for (JSONObject o : both) {
                    if (to.equals("CANCEL")) {
                        close(b, o);
                    } else {
                        o.put("BASE_STATE", to);
                    }
                }
                return Booking.result(true, msg);
            }
        };
    }
}
