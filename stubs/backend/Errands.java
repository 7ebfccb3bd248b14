// Part of the stand-in for the app's HTTP backend: the home-service and seal-without-check orders.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Errands done for the user: fetching the car from home to the station (type "homeService") and
 * stamping an inspection-exempt car's papers by mail (type "sealNoCheck"). Their orders go into
 * backend.orders beside the car-check ones, with the same common keys plus what their lists read.
 */
public class Errands {

    static void register(final Backend b) {
        b.route("phoneLocationReadSealNoCheck.do", new Backend.Handler() {
            @Override
            public Object handle(Backend.Request r) {
                JSONObject service = null;
                for (Object o : b.seed.getJSONArray("sealNoCheckServices")) {
                    JSONObject s = (JSONObject) o;
                    if (s.getString("cityName").equals(r.params.get("cityName")) && s.getString("areaName").equals(r.params.get("areaName"))) {
                        service = s;
                    }
                }
                JSONObject o = Backend.ok(service == null ? new JSONObject() : service);
                o.put("hasService", service != null);
                return o;
            }
        });
        b.route("phoneStationHomeCreateOrder.do", new Accounts.ForUser() {
            @Override
            Object handle(Backend.Request r, JSONObject user) {
                Object order = homeOrder(b, user, r.params);
                if (order instanceof String) {
                    return Booking.failure((String) order);
                }
                return Backend.ok(Booking.place(b, (JSONObject) order, null, r.params.get("payWay")));
            }
        });
        b.route("phoneStationSealNoCheckCreateOrder.do", new Accounts.ForUser() {
            @Override
            Object handle(Backend.Request r, JSONObject user) {
                Object order = sealOrder(b, user, r.params);
                if (order instanceof String) {
                    return Booking.failure((String) order);
                }
                return Backend.ok(Booking.place(b, (JSONObject) order, null, r.params.get("payWay")));
            }
        });
    }

    static JSONObject myCar(Backend b, JSONObject user, String pvID) {
        JSONObject car = b.cars.get(pvID);
        return car == null || !car.getString("userKey").equals(user.getString("key")) ? null : car;
    }

    // 各类订单（车检、上门取车、免检盖章）共有的键
    static JSONObject order(Backend b, JSONObject user, String type, JSONObject car, JSONObject st, double fee, Map<String, String> p) {
        long now = System.currentTimeMillis();
        JSONObject order = new JSONObject();
        order.put("key", b.nextKey("O"));
        order.put("type", type);
        order.put("userKey", user.getString("key"));
        order.put("pvID", car.getString("pvID"));
        order.put("checkType", car.getString("checkType"));
        order.put("stationKey", st.getString("key"));
        order.put("BASE_STATE", "NOTPAY");
        order.put("BASE_CREATE_TIME", Booking.fmt("yyyy-MM-dd HH:mm:ss", new Date(now)));
        order.put("BASE_ORDER_CREATE_TIME", order.getString("BASE_CREATE_TIME"));
        order.put("BASE_PAY_DEADLINE", now + Booking.PAY_SECONDS * 1000L);
        order.put("restTime", Booking.PAY_SECONDS);
        order.put("BASE_LICENSE_PLATE_NUMBER", car.getString("vehicleLicense"));
        order.put("carInspectionName", car.getString("carInspectionType"));
        order.put("BASE_OWNER_NAME", p.get("masterName"));
        order.put("BASE_OWNER_NUMBER", p.get("masterPhone"));
        order.put("BASE_PAYMENT_TOTAL_FEE", Booking.money(fee));
        order.put("DATA_STATION_NAME", st.getString("DATA_STATION_NAME"));
        order.put("locationShow", Places.stationOut(st).getString("locationShow"));
        order.put("BASE_LINK_KEY", "");
        order.put("coupons", new ArrayList<String>());
        return order;
    }

    /**
     * An unpaid home-service order: the platform fee, the station's check price for the car and the
     * pick-up zone's price, less the coupons, which must reach their thresholds on the zone's price.
     * Returns the reason as a String when it cannot be booked.
     */
    static Object homeOrder(Backend b, JSONObject user, Map<String, String> p) {
        JSONObject car = myCar(b, user, p.get("pvID"));
        JSONObject st = Places.station(b, p.get("stationKey"));
        if (car == null || st == null) {
            return "车辆或车检站不存在！";
        }
        Object checkPrice = st.getJSONObject("DATA_CHECK_PRICE").get(car.getString("checkType") + "_" + car.getString("oilType"));
        if (!st.getJSONObject("canOfferDetail").getBooleanValue("canHomeService") || checkPrice == null
                || !car.getString("checkType").equals("smallCar") || car.getString("inspectionState").equals("SEAL")) {
            return "该车检站不能为此车辆上门取车！";
        }
        JSONObject zone = null;
        for (Object o : st.getJSONArray("services")) {
            JSONObject s = (JSONObject) o;
            zone = "homeService".equals(s.getString("BASE_TYPE")) && s.getString("serviceKey").equals(p.get("serviceKey")) ? s : zone;
        }
        if (zone == null) {
            return "请选择区域！";
        }
        JSONObject day = null;
        for (Object o : Booking.days(b, st, "homeService", Booking.availableDays(st, "homeService"))) {
            day = ((JSONObject) o).getString("date").equals(p.get("chooseDate")) ? (JSONObject) o : day;
        }
        if (day == null || !day.getBooleanValue("canChoose")) {
            return "该日期已约满或为休息日，请重新选择！";
        }
        if (Booking.carState(b, car.getString("pvID")).equals("hasNoFinishOrder")) {
            return "该车辆有未完成的订单！";
        }
        List<String> coupons = Booking.keys(p.get("coupons"));
        List<JSONObject> usable = Booking.userCoupons(b, user, "homeService");
        double save = 0;
        double threshold = 0;
        for (String k : coupons) {
            if (!usable.contains(b.coupons.get(k))) {
                return "优惠券不可用！";
            }
            save += b.coupons.get(k).getDoubleValue("DATA_PRICE");
            threshold += b.coupons.get(k).getDoubleValue("DATA_USE_THRESHOLD");
        }
        boolean overlay = b.seed.getJSONObject("couponActivities").getJSONObject("homeService").getBooleanValue("useOverlay");
        if (threshold > zone.getDoubleValue("BASE_SALE_PRICE") || (!overlay && coupons.size() > 1)) {
            return "优惠券不满足使用要求！";
        }
        double fee = b.seed.getJSONObject("platformPrice").getDoubleValue("DATA_HOME_SERVICE_PRICE")
                + Double.parseDouble(checkPrice.toString()) + zone.getDoubleValue("BASE_SALE_PRICE") - save;
        JSONObject order = order(b, user, "homeService", car, st, fee, p);
        order.put("BASE_APPOINTMENT_DATE", day.getString("date"));
        order.put("BASE_TAKE_CAR_DATE", day.getString("date"));
        order.put("BASE_CONTACT_NAME", p.get("contactName"));
        order.put("BASE_CONTACT_NUMBER", p.get("contactPhone"));
        order.put("BASE_ADDRESS", p.get("address"));
        JSONArray services = new JSONArray();
        services.add(zone);
        order.put("BASE_SERVICE_DETAIL", services);
        order.put("coupons", coupons);
        return order;
    }

    /** An unpaid seal-without-check order of an exempt car at the service's price, or the reason. */
    static Object sealOrder(Backend b, JSONObject user, Map<String, String> p) {
        JSONObject car = myCar(b, user, p.get("pvID"));
        JSONObject service = Places.byKey(b.seed.getJSONArray("sealNoCheckServices"), p.get("serviceKey"));
        if (car == null || service == null) {
            return "车辆或服务不存在！";
        }
        if (!car.getString("inspectionState").equals("SEAL")) {
            return "该车辆需上线检测，不能免检盖章！";
        }
        if (Booking.carState(b, car.getString("pvID")).equals("hasNoFinishOrder")) {
            return "该车辆有未完成的订单！";
        }
        JSONObject st = Places.station(b, service.getString("stationKey"));
        JSONObject order = order(b, user, "sealNoCheck", car, st, service.getDoubleValue("BASE_SALE_PRICE"), p);
        order.put("serviceKey", service.getString("key"));
        order.put("BASE_RECEIVE_NAME", p.get("contactName"));
        order.put("BASE_RECEIVE_PHONE", p.get("contactPhone"));
        order.put("BASE_RECEIVE_ADDRESS", p.get("address"));
        order.put("BASE_REMARK", p.get("remark"));
        for (String k : new String[]{"DATA_MAIL_ADDRESS", "DATA_MAIL_CONTACT_NAME", "DATA_MAIL_CONTACT_PHONE"}) {
            order.put(k, service.getString(k));
        }
        return order;
    }
}
