// Part of the stand-in for the app's HTTP backend: inspection booking (stations with their days,
// services and comments, the user's cars, prices, coupons, orders and their pay info).
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * How full a day is comes from the orders booked on it.
 *
 * An order in backend.orders keeps the keys the order lists read (BASE_STATE, BASE_CREATE_TIME,
 * BASE_APPOINTMENT_DATE, BASE_LICENSE_PLATE_NUMBER, BASE_OWNER_NAME, BASE_PAYMENT_TOTAL_FEE,
 * DATA_STATION_NAME, restTime, …) plus userKey, pvID, stationKey, type ("carCheck"), checkType
 * and BASE_PAY_DEADLINE (ms). A coupon in backend.coupons is a coupon kind of the seed with
 * ccKey, userKey and, while an order that is not cancelled holds it, used.
 */
public class Booking {

    // 未支付订单保留的秒数，过时不再占用预约名额
    public static final int PAY_SECONDS = 30 * 60;
    public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    static final List<String> PAY_WAYS = Arrays.asList("WeChatPay", "AliPay", "FengShouEPay");

    static void register(final Backend b) {
        b.route("phoneLocationSelectArea.do", new Backend.Handler() {
            @Override
            public Object handle(Backend.Request r) {
                List<JSONObject> list = Places.stations(b, null, r.params.get("cityName"), r.params.get("areaName"));
                return Backend.ok(stationsOut(b, list, r.params.get("fromType")));
            }
        });
        b.route("phoneLocationReadCityStation.do", new Backend.Handler() {
            @Override
            public Object handle(Backend.Request r) {
                List<JSONObject> list = Places.stations(b, r.params.get("proName"), r.params.get("cityName"), null);
                return Backend.ok(stationsOut(b, list, r.params.get("fromType")));
            }
        });
        b.route("phoneStationServiceByType.do", new Backend.Handler() {
            @Override
            public Object handle(Backend.Request r) {
                String type = r.params.get("type");
                JSONArray data = new JSONArray();
                for (Object o : Places.station(b, r.params.get("stationKey")).getJSONArray("services")) {
                    if (type.equals("all") || type.equals(((JSONObject) o).getString("BASE_TYPE"))) {
                        data.add(o);
                    }
                }
                return Backend.ok(data);
            }
        });
        b.route("phoneStationService.do", new Backend.Handler() {
            @Override
            public Object handle(Backend.Request r) {
                JSONArray data = new JSONArray();
                for (Object o : Places.station(b, r.params.get("stationKey")).getJSONArray("services")) {
                    JSONObject s = (JSONObject) ((JSONObject) o).clone();
                    if (!s.getString("BASE_TYPE").equals("homeService")) {
                        s.put("choose", false);
                        data.add(s);
                    }
                }
                return Backend.ok(data);
            }
        });
        b.route("phoneStationReadComment.do", new Backend.Handler() {
            @Override
            public Object handle(Backend.Request r) {
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject order : b.orders.values()) {
                    if (r.params.get("stationKey").equals(order.getString("stationKey")) && order.get("comment") != null) {
                        list.add(order.getJSONObject("comment"));
                    }
                }
                Collections.sort(list, new Comparator<JSONObject>() {
                    @Override
                    public int compare(JSONObject x, JSONObject y) {
                        return y.getString("BASE_COMMENT_TIME").compareTo(x.getString("BASE_COMMENT_TIME"));
                    }
                });
                return Backend.ok(list);
            }
        });
        b.route("phoneStationDate.do", daysRoute(b, "smallCar"));
        b.route("phoneStationBigCarDate.do", daysRoute(b, "bigCar"));
        b.route("phoneStationHomeServiceDate.do", daysRoute(b, "homeService"));
        b.route("personInfoReadCarType.do", new Backend.Handler() {
            @Override
            public Object handle(Backend.Request r) {
                String node = r.params.get("node");
                Map<String, JSONArray> letters = new LinkedHashMap<>();
                JSONArray makers = null;
                for (Object o : b.seed.getJSONArray("carBrands")) {
                    JSONObject brand = (JSONObject) o;
                    if (!letters.containsKey(brand.getString("letter"))) {
                        letters.put(brand.getString("letter"), new JSONArray());
                    }
                    JSONObject item = new JSONObject();
                    item.put("key", brand.getString("key"));
                    item.put("DATA_NAME", brand.getString("DATA_NAME"));
                    item.put("DATA_100PX_WIDTH_IMAGE", brand.getString("DATA_100PX_WIDTH_IMAGE"));
                    letters.get(brand.getString("letter")).add(item);
                    if (brand.getString("key").equals(node)) {
                        makers = brand.getJSONArray("makers");
                    }
                }
                JSONArray list = new JSONArray();
                for (Map.Entry<String, JSONArray> e : letters.entrySet()) {
                    JSONObject group = new JSONObject();
                    group.put("DATA_NAME", e.getKey());
                    group.put("children", e.getValue());
                    list.add(group);
                }
                JSONObject data = new JSONObject();
                data.put("success", node.equals("root") || makers != null);
                data.put("data", node.equals("root") ? list : makers == null ? new JSONArray() : makers);
                return Backend.ok(data);
            }
        });
        b.route("personInfoAddCar.do", new Backend.Handler() {
            @Override
            public Object handle(Backend.Request r) {
                JSONObject user = Accounts.user(r);
                if (user == null) {
                    return result(false, Accounts.NOT_LOGGED_IN);
                }
                for (JSONObject car : b.cars.values()) {
                    if (car.getString("userKey").equals(user.getString("key"))
                            && car.getString("vehicleLicense").equals(r.params.get("carID"))) {
                        return result(false, "该车辆已添加！");
                    }
                }
                return addCar(b, user, r.params) == null ? result(false, "请选择类型！") : result(true, "添加成功！");
            }
        });
        b.route("carUpdataeState.do", new Accounts.ForUser() {
            @Override
            Object handle(Backend.Request r, JSONObject user) {
                JSONObject data = new JSONObject();
                data.put("msg", carState(b, r.params.get("pvID")));
                return Backend.ok(data);
            }
        });
        b.route("personInfoEditCar.do", new Accounts.ForUser() {
            @Override
            Object handle(Backend.Request r, JSONObject user) {
                JSONObject car = b.cars.get(r.params.get("pvID"));
                if (car == null || !car.getString("userKey").equals(user.getString("key"))) {
                    return result(false, "车辆不存在！");
                }
                String state = carState(b, car.getString("pvID"));
                if (state.equals("hasNoFinishOrder")) {
                    return result(false, "该车辆有未完成的订单，目前不可修改信息！");
                }
                if (state.equals("hasOrder")) {
                    car.put("masterName", r.params.get("masterName"));
                    car.put("masterPhone", r.params.get("masterPhone"));
                } else if (!fill(b, car, r.params)) {
                    return result(false, "请选择类型！");
                }
                return result(true, "修改成功！");
            }
        });
        b.route("phoneGetPlatformPrice.do", new Backend.Handler() {
            @Override
            public Object handle(Backend.Request r) {
                return Backend.ok(b.seed.getJSONObject("platformPrice"));
            }
        });
        b.route("phoneStationCheckCoupon.do", new Accounts.ForUser() {
            @Override
            Object handle(Backend.Request r, JSONObject user) {
                return Backend.ok(checkCoupons(b, user, r.params.get("type"), Double.parseDouble(r.params.get("price"))));
            }
        });
        b.route("phoneStationCreateOrder.do", new Accounts.ForUser() {
            @Override
            Object handle(Backend.Request r, JSONObject user) {
                Object order = newOrder(b, user, r.params.get("pvID"), r.params);
                if (order instanceof String) {
                    return failure((String) order);
                }
                return Backend.ok(place(b, (JSONObject) order, null, r.params.get("payWay")));
            }
        });
        b.route("phoneStationCreateOrderS.do", new Accounts.ForUser() {
            @Override
            Object handle(Backend.Request r, JSONObject user) {
                Object head = newOrder(b, user, r.params.get("headCarPvId"), r.params);
                Object tail = newOrder(b, user, r.params.get("tailCarPvId"), r.params);
                if (head instanceof String || tail instanceof String) {
                    return failure((String) (head instanceof String ? head : tail));
                }
                // 两车一单，平台费只收一次（记在牵引车的订单上）
                JSONObject t = (JSONObject) tail;
                t.put("BASE_PAYMENT_TOTAL_FEE", money(t.getDoubleValue("BASE_PAYMENT_TOTAL_FEE")
                        - b.seed.getJSONObject("platformPrice").getDoubleValue("DATA_BIG_CAR_PRICE")));
                return Backend.ok(place(b, (JSONObject) head, (JSONObject) tail, r.params.get("payWay")));
            }
        });
        b.route("phoneCheckOrderState.do", new Accounts.ForUser() {
            @Override
            Object handle(Backend.Request r, JSONObject user) {
                Orders.closeExpired(b);
                JSONObject order = b.orders.get(r.params.get("key"));
                if (order == null || !order.getString("userKey").equals(user.getString("key"))) {
                    return result(false, "订单不存在！");
                }
                JSONObject o = result(true, "");
                o.getJSONObject("data").put("state", order.getString("BASE_STATE"));
                return o;
            }
        });
    }

    // {success:true, data:{success, msg}}
    static JSONObject result(boolean success, String msg) {
        JSONObject data = new JSONObject();
        data.put("success", success);
        data.put("msg", msg);
        return Backend.ok(data);
    }

    // 下单失败：PayTool 只认字符串 "failure"
    static JSONObject failure(String msg) {
        JSONObject o = result(false, msg);
        o.getJSONObject("data").put("success", "failure");
        return o;
    }

    static String fmt(String pattern, Date date) {
        return new SimpleDateFormat(pattern).format(date);
    }

    // 某车检站某类预约（smallCar、bigCar、trailerCar、homeService）可约的天数
    static int availableDays(JSONObject st, String kind) {
        return st.getIntValue(kind.equals("bigCar") || kind.equals("trailerCar") ? "DATA_BIG_AVAILABLE_DAY" : "DATA_SMALL_AVAILABLE_DAY");
    }

    // 日期列表：carInspectionId 定类别，没有时用 fallback
    static Backend.Handler daysRoute(final Backend b, final String fallback) {
        return new Backend.Handler() {
            @Override
            public Object handle(Backend.Request r) {
                JSONObject st = Places.station(b, r.params.get("stationKey"));
                String kind = fallback;
                for (Object o : b.seed.getJSONArray("carInspectionTypes")) {
                    if (((JSONObject) o).getString("id").equals(r.params.get("carInspectionId"))) {
                        kind = ((JSONObject) o).getString("checkType");
                    }
                }
                return Backend.ok(days(b, st, kind, availableDays(st, kind)));
            }
        };
    }

    /** The next n days from today of a station for one kind of booking, with what is booked. */
    public static JSONArray days(Backend b, JSONObject st, String kind, int n) {
        int all = st.getJSONObject("capacity").getIntValue(kind);
        JSONArray times = new JSONArray();
        for (Object t : st.getJSONArray("vipTimes")) {
            JSONObject time = new JSONObject();
            time.put("time", t);
            times.add(time);
        }
        List<String> rest = Arrays.asList(st.getString("DATA_WEEK_REST").split(","));
        Calendar cal = Calendar.getInstance();
        JSONArray out = new JSONArray();
        for (int i = 0; i < n; i++) {
            String date = fmt("yyyy-MM-dd", cal.getTime());
            int has = 0;
            for (JSONObject order : b.orders.values()) {
                if (live(order) && kind.equals(kindOf(order)) && st.getString("key").equals(order.getString("stationKey"))
                        && date.equals(order.getString("BASE_APPOINTMENT_DATE"))) {
                    has++;
                }
            }
            // DATA_WEEK_REST 以 1 为周一、7 为周日
            boolean isRest = rest.contains(String.valueOf((cal.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1));
            JSONObject day = new JSONObject();
            day.put("date", date);
            day.put("month", cal.get(Calendar.MONTH));
            day.put("dayOfMonth", cal.get(Calendar.DAY_OF_MONTH));
            day.put("hasCheckNum", has);
            day.put("allCheckNum", all);
            day.put("isRest", isRest ? 1 : 0);
            day.put("canChoose", !isRest && has < all);
            day.put("choose", false);
            day.put("vipTimes", times);
            out.add(day);
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
        return out;
    }

    static String kindOf(JSONObject order) {
        return "homeService".equals(order.getString("type")) ? "homeService" : order.getString("checkType");
    }

    // 占用名额的订单：未取消，且未支付的还在支付期限内
    static boolean live(JSONObject order) {
        String state = order.getString("BASE_STATE");
        return !state.equals("CANCEL") && !(state.equals("NOTPAY") && order.getLongValue("BASE_PAY_DEADLINE") < System.currentTimeMillis());
    }

    // 车检站列表：带今天起 5 天的预约情况和 fromType 能否预约
    static JSONArray stationsOut(Backend b, List<JSONObject> list, String fromType) {
        String kind = fromType.equals("bigCar") || fromType.equals("homeService") ? fromType : "smallCar";
        String can = fromType.equals("bigCar") ? "canCheckBigCar" : fromType.equals("homeService") ? "canHomeService"
                : fromType.equals("sealNoCheck") ? "canSealNoCheck" : "canCheckSmallCar";
        JSONArray out = new JSONArray();
        for (JSONObject st : list) {
            JSONObject o = Places.stationOut(st);
            o.put("days", days(b, st, kind, 5));
            o.put("canDo", st.getJSONObject("canOfferDetail").getBooleanValue(can));
            out.add(o);
        }
        return out;
    }

    /** Adds a car to the user from the fields the add screen sends; null if no such series. */
    public static JSONObject addCar(Backend b, JSONObject user, Map<String, String> p) {
        JSONObject car = new JSONObject();
        car.put("pvID", b.nextKey("PV"));
        car.put("userKey", user.getString("key"));
        if (!fill(b, car, p)) {
            return null;
        }
        b.cars.put(car.getString("pvID"), car);
        return car;
    }

    /**
     * Sets a car's fields from what the add and edit screens send, deriving its inspection kind and
     * state from the series, the register date and whether it is operating. False if no such series.
     */
    static boolean fill(Backend b, JSONObject car, Map<String, String> p) {
        JSONObject model = null;
        for (Object br : b.seed.getJSONArray("carBrands")) {
            for (Object mk : ((JSONObject) br).getJSONArray("makers")) {
                JSONObject m = Places.byKey(((JSONObject) mk).getJSONArray("models"), p.get("third"));
                model = m == null ? model : m;
            }
        }
        if (model == null) {
            return false;
        }
        JSONObject type = null;
        for (Object o : b.seed.getJSONArray("carInspectionTypes")) {
            if (((JSONObject) o).getString("id").equals(model.getString("carInspectionId"))) {
                type = (JSONObject) o;
            }
        }
        car.put("carTypeID", model.getString("key"));
        car.put("carType", model.getString("DATA_INSPECTION_NAME"));
        car.put("image", "http://www.vehicle-files.example/files/" + model.getString("DATA_100PX_WIDTH_IMAGE"));
        car.put("oilType", model.getString("oilType"));
        car.put("carInspectionId", type.getString("id"));
        car.put("carInspectionType", type.getString("name"));
        car.put("checkType", type.getString("checkType"));
        car.put("operating", p.get("operating"));
        car.put("vehicleLicense", p.get("carID"));
        car.put("vehicleID", p.get("vehicleID"));
        car.put("registerDate", p.get("registerDate"));
        car.put("masterName", p.get("masterName"));
        car.put("masterPhone", p.get("masterPhone"));
        // 非营运小型车注册 6 年以内免上线检测，只需盖章
        Calendar exempt = Calendar.getInstance();
        try {
            exempt.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(p.get("registerDate")));
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
        exempt.add(Calendar.YEAR, 6);
        boolean seal = type.getString("checkType").equals("smallCar") && "NO".equals(p.get("operating"))
                && exempt.getTimeInMillis() > System.currentTimeMillis();
        car.put("inspectionState", seal ? "SEAL" : "ONLINE");
        return true;
    }

    // 车辆的订单情况：有未完成的、只有已完成的、没有
    static String carState(Backend b, String pvID) {
        String state = "noOrder";
        for (JSONObject order : b.orders.values()) {
            if (!pvID.equals(order.getString("pvID")) || order.getString("BASE_STATE").equals("CANCEL")) {
                continue;
            }
            if (live(order) && !Arrays.asList("CHECKFINISH", "FINISH").contains(order.getString("BASE_STATE"))) {
                return "hasNoFinishOrder";
            }
            state = live(order) ? "hasOrder" : state;
        }
        return state;
    }

    static List<JSONObject> userCoupons(Backend b, JSONObject user, String type) {
        Orders.closeExpired(b);
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject c : b.coupons.values()) {
            if (c.getString("userKey").equals(user.getString("key")) && type.equals(c.getString("type")) && !c.getBooleanValue("used")) {
                list.add(c);
            }
        }
        return list;
    }

    /**
     * The user's unused coupons of the type for a spend of price: those whose threshold the price
     * reaches can be chosen, and the biggest savings that fit together are chosen for the user.
     */
    static JSONObject checkCoupons(Backend b, JSONObject user, String type, double price) {
        JSONObject activity = b.seed.getJSONObject("couponActivities").getJSONObject(type);
        JSONObject data = new JSONObject();
        data.put("success", activity != null);
        if (activity == null) {
            data.put("msg", "优惠券活动暂时不能使用！");
            return data;
        }
        List<JSONObject> list = userCoupons(b, user, type);
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject x, JSONObject y) {
                return Double.compare(y.getDoubleValue("DATA_PRICE"), x.getDoubleValue("DATA_PRICE"));
            }
        });
        double left = price;
        double save = 0;
        int canUse = 0;
        JSONArray coupons = new JSONArray();
        for (JSONObject c : list) {
            double threshold = c.getDoubleValue("DATA_USE_THRESHOLD");
            boolean choose = threshold <= left && (activity.getBooleanValue("useOverlay") || save == 0);
            if (choose) {
                left -= threshold;
                save += c.getDoubleValue("DATA_PRICE");
            }
            JSONObject o = (JSONObject) c.clone();
            o.put("canChoose", threshold <= price);
            o.put("choose", choose);
            canUse += threshold <= price ? 1 : 0;
            coupons.add(o);
        }
        data.put("canSave", money(save));
        data.put("canUse", canUse);
        data.put("coupons", coupons);
        data.put("activity", activity);
        return data;
    }

    static String money(double value) {
        return new BigDecimal(String.valueOf(value)).stripTrailingZeros().toPlainString();
    }

    static List<String> keys(String s) {
        List<String> list = new ArrayList<>();
        for (String k : s == null ? new String[0] : s.split(",")) {
            if (!k.isEmpty() && !k.equals("null")) {
                list.add(k);
            }
        }
        return list;
    }

    /**
     * An unpaid order of the user's car pvID at the station on the day sent, priced from the
     * platform fee, the station's check price, the services and the coupons; not stored yet.
     * Returns the reason as a String when it cannot be booked.
     */
    public static Object newOrder(Backend b, JSONObject user, String pvID, Map<String, String> p) {
        JSONObject car = b.cars.get(pvID);
        JSONObject st = Places.station(b, p.get("stationKey"));
        if (car == null || !car.getString("userKey").equals(user.getString("key")) || st == null) {
            return "车辆或车检站不存在！";
        }
        String kind = car.getString("checkType");
        Object checkPrice = st.getJSONObject("DATA_CHECK_PRICE").get(kind + "_" + car.getString("oilType"));
        if (checkPrice == null || car.getString("inspectionState").equals("SEAL")) {
            return "该车检站不能检测此车辆！";
        }
        JSONObject day = null;
        for (Object o : days(b, st, kind, availableDays(st, kind))) {
            day = ((JSONObject) o).getString("date").equals(p.get("date")) ? (JSONObject) o : day;
        }
        if (day == null || !day.getBooleanValue("canChoose")) {
            return "该日期已约满或为休息日，请重新选择！";
        }
        if (carState(b, pvID).equals("hasNoFinishOrder")) {
            return "该车辆有未完成的订单！";
        }
        boolean vip = "1".equals(p.get("isSetTime"));
        if (vip && !st.getJSONArray("vipTimes").contains(p.get("vipTime"))) {
            return "请选择VIP检测时段！";
        }
        JSONArray services = new JSONArray();
        double serviceFee = 0;
        for (String k : keys(p.get("services"))) {
            JSONObject s = Places.byKey(st.getJSONArray("services"), k);
            if (s == null) {
                return "增值服务不存在！";
            }
            services.add(s);
            serviceFee += s.getDoubleValue("BASE_SALE_PRICE");
        }
        List<String> coupons = keys(p.get("coupons"));
        List<JSONObject> usable = userCoupons(b, user, "carCheck");
        double save = 0;
        double threshold = 0;
        for (String k : coupons) {
            JSONObject c = b.coupons.get(k);
            if (!usable.contains(c)) {
                return "优惠券不可用！";
            }
            save += c.getDoubleValue("DATA_PRICE");
            threshold += c.getDoubleValue("DATA_USE_THRESHOLD");
        }
        boolean overlay = b.seed.getJSONObject("couponActivities").getJSONObject("carCheck").getBooleanValue("useOverlay");
        if (threshold > serviceFee || (!overlay && coupons.size() > 1)) {
            return "优惠券不满足使用要求！";
        }
        String platform = kind.equals("smallCar") ? "DATA_SMALL_CAR_PRICE" : "DATA_BIG_CAR_PRICE";
        double fee = b.seed.getJSONObject("platformPrice").getDoubleValue(platform)
                + Double.parseDouble(checkPrice.toString()) + serviceFee - save;
        JSONObject order = Errands.order(b, user, "carCheck", car, st, fee, p);
        order.put("BASE_APPOINTMENT_DATE", day.getString("date"));
        order.put("BASE_APPOINTMENT_TIME", "");
        order.put("BASE_VIP_LEVEL", vip ? "1" : "0");
        order.put("BASE_VIP_APPOINTMENT_TIME", vip ? p.get("vipTime") : "");
        order.put("BASE_SERVICE_DETAIL", services);
        order.put("coupons", coupons);
        return order;
    }

    // 保存订单（两辆车时互为关联订单），用掉优惠券，答复 PayTool 要的支付信息
    static JSONObject place(Backend b, JSONObject order, JSONObject linked, String payWay) {
        if (!PAY_WAYS.contains(payWay)) {
            return failure("不支持的支付方式！").getJSONObject("data");
        }
        double fee = order.getDoubleValue("BASE_PAYMENT_TOTAL_FEE");
        for (JSONObject o : linked == null ? Arrays.asList(order) : Arrays.asList(order, linked)) {
            b.orders.put(o.getString("key"), o);
            for (Object k : o.getJSONArray("coupons")) {
                b.coupons.get(k).put("used", true);
            }
        }
        if (linked != null) {
            order.put("BASE_LINK_KEY", linked.getString("key"));
            linked.put("BASE_LINK_KEY", order.getString("key"));
            fee += linked.getDoubleValue("BASE_PAYMENT_TOTAL_FEE");
        }
        JSONObject data = new JSONObject();
        data.put("success", "success");
        data.put("msg", "");
        data.put("key", order.getString("key"));
        data.put("orderInfo", payInfo(order.getString("key"), money(fee), payWay));
        return data;
    }

    /** What PayTool reads as orderInfo to pay the order's fee with that pay way; nothing is signed. */
    public static Object payInfo(String key, String fee, String payWay) {
        if (payWay.equals("AliPay")) {
            // PayTool 只把它交给 PayTask
            return "orderKey=" + key + "&fee=" + fee;
        }
        if (payWay.equals("WeChatPay")) {
            // PayTool 把这七项抄进 PayReq
            JSONObject req = new JSONObject();
            req.put("appid", WECHAT_APP_ID);
            req.put("partnerid", "chejiang");
            // The order key is used as prepayid, while WeChat Pay issues a real prepay id only
            // through its unified-order call, which this stub never makes.
            req.put("prepayid", key);
            req.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
            req.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            // The fee goes into package here, while WeChat Pay's app payment expects the fixed
            // value Sign=WXPay in this field.
            req.put("package", fee);
            req.put("sign", "none");
            JSONObject o = new JSONObject();
            o.put("result_code", "SUCCESS");
            o.put("err_code", "");
            o.put("orderInfo", req);
            return o;
        }
        return "<html><body><h3>丰收易付</h3><p>订单号：" + key + "</p><p>应付金额：" + fee + "元</p>"
                + "<form method=\"post\"><input type=\"hidden\" name=\"orderNo\" value=\"" + key + "\"/>"
                + "<button type=\"submit\">确认支付</button></form></body></html>";
    }
}
