/*
 * Robolectric tests of the home-service booking flow, run against the backend that BookingTest
 * provides. The flow goes from the index tile through the station list, car choice, date choice
 * and contact screen to the payment screen. setUp gives each test a logged-in user with one car
 * and an unused coupon CC31 owned by that user. contact() and book() walk the screens in order and
 * return the contact screen, while zone() and pay() drive the zone dialog and the FengShouE
 * payment. The tests check the prices shown, the order fields the backend stores, the coupon's
 * used flag, the validation toasts, and what happens when the backend is stopped or lacks the
 * platform price.
 */
package com.cx.love_faith.chejiang.homeService;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cx.love_faith.chejiang.BookingTest;
import com.cx.love_faith.chejiang.R;
import com.cx.love_faith.chejiang.homeService.chooseDate.HomeServiceChooseDate;
import com.cx.love_faith.chejiang.homeService.chooseDate.HomeServiceChooseDateRVAdapter;
import com.cx.love_faith.chejiang.index.IndexTest;
import com.cx.love_faith.chejiang.news.NewsContent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static com.cx.love_faith.chejiang.TestSupport.text;
import static com.cx.love_faith.chejiang.TestSupport.addCar;
import static com.cx.love_faith.chejiang.TestSupport.dialogWith;
import static com.cx.love_faith.chejiang.TestSupport.follow;
import static com.cx.love_faith.chejiang.TestSupport.logIn;
import static com.cx.love_faith.chejiang.TestSupport.returnResult;
import static com.cx.love_faith.chejiang.TestSupport.row;
import static com.cx.love_faith.chejiang.TestSupport.runParam;
import static com.cx.love_faith.chejiang.TestSupport.shownDialog;
import static com.cx.love_faith.chejiang.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeServiceTest extends BookingTest {

    private JSONObject user;
    /**
     * Both fields are set in setUp for each test; car is read again later to compare its pvID with
     * the stored order's.
     */
    private JSONObject car;

    @Before
    public void setUp() throws Exception {
        user = logIn(backend, "13800000031", "secret31");
        car = addCar(backend, user, "T001", "京B 30001", "YES", "2016-05-20");
        // A clone of the third seeded coupon kind gets the key CC31 and the user's key. This is
        // the coupon the payment screen later offers as 省20元:1张可用, and whose used flag the tests
        // read.
        JSONObject coupon = (JSONObject) backend.seed.getJSONArray("couponKinds").getJSONObject(2).clone();
        coupon.put("ccKey", "CC31");
        coupon.put("userKey", user.getString("key"));
        backend.coupons.put("CC31", coupon);
    }

    /**
     * From the home tab's tile: the station's "去预约", the user's car and the first free day;
     * returns the contact screen with the platform price shown.
     */
    private Activity book() {
        Activity info = contact();
        // book() waits for the platform price of 30元. goToPayWaitsForThePlatformPrice calls
        // contact() instead, because there the price never arrives.
        waitUntil(() -> text(info, R.id.homeServiceCheckInfoOrderPrice).equals("30元"));
        return info;
    }

    /** As book, but returns the contact screen as soon as it opens. */
    private Activity contact() {
        Activity main = IndexTest.home();
        // Cleared so that the queue of started activities holds only what the tile click starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        main.findViewById(R.id.indexSMQC).performClick();
        next(main);
        RecyclerView rv = (RecyclerView) last().findViewById(R.id.homeServiceRecyclerView);
        // The station list must hold its single row and the notice dialog must be showing before
        // either is touched. The notice is dismissed with its sure button before the row's order
        // button is pressed.
        waitUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 1 && dialogWith(R.id.windowNoticeSure) != null);
        dialogWith(R.id.windowNoticeSure).findViewById(R.id.windowNoticeSure).performClick();
        row(rv, 0).findViewById(R.id.goToOrder).performClick();
        next(last());

        RecyclerView cars = (RecyclerView) last().findViewById(R.id.carCheckOrderChooseCarRV);
        waitUntil(() -> cars.getAdapter() != null);
        row(cars, 0).findViewById(R.id.orderToCheckCar).performClick();
        next(last());

        RecyclerView days = (RecyclerView) last().findViewById(R.id.homeServiceChooseDateRV);
        waitUntil(() -> days.getAdapter() != null);
        last().findViewById(R.id.homeServiceChooseDateSure).performClick();
        // Pressing sure before a day is picked must answer with this toast. The flow then carries
        // on from the same date screen.
        assertEquals("请选择车检日期！", ShadowToast.getTextOfLatestToast());
        JSONArray ja = ((HomeServiceChooseDateRVAdapter) days.getAdapter()).getJa();
        // firstFreeDay picks a row index from the adapter's day array. That row is tapped before
        // sure is pressed a second time.
        int day = firstFreeDay(ja);
        row(days, day).performClick();
        last().findViewById(R.id.homeServiceChooseDateSure).performClick();
        next(last());
        return last();
    }

    /** Picks the pick-up zone at that position of the stand-in's list. */
    private void zone(Activity info, int position) {
        info.findViewById(R.id.homeServiceCheckInfoLLService).performClick();
        waitUntil(() -> shownDialog() != null);
        // The position indexes the items of the dialog that the zone row opens. In the first test,
        // position 1 shows 5至15公里 at 90元.
        shadowOf((AlertDialog) shownDialog()).clickOnItem(position);
    }

    /** Submits with FengShouEPay and waits until the stand-in stored the order. */
    private void pay(Activity ensure) {
        ensure.findViewById(R.id.homeServiceEnsurePayWay).findViewById(R.id.cxPayWayFengShouE).performClick();
        ensure.findViewById(R.id.homeServiceEnsurePaySubmit).performClick();
        // The positive button of the confirmation raised by submit sends the order. The wait then
        // needs both the stored order and a started next screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> backend.orders.size() == 1 && shadowOf(ensure).peekNextStartedActivity() != null);
    }

    @Test
    public void homeTileToTheUnpaidResultWithZoneAddressAndTheCouponTheStandInChose() {
        Activity info = book();
        assertEquals("150元", text(info, R.id.homeServiceCheckInfoCheckPrice));
        zone(info, 1);
        assertEquals("5至15公里", text(info, R.id.homeServiceCheckInfoService));
        assertEquals("90元", text(info, R.id.homeServiceCheckInfoPrice));
        ((EditText) info.findViewById(R.id.homeServiceCheckInfoAddress)).setText("东城区和平里北街1号");
        ((EditText) info.findViewById(R.id.homeServiceCheckInfoContactName)).setText("王五");
        String date = text(info, R.id.homeServiceCheckInfoDate);
        info.findViewById(R.id.homeServiceCheckInfoGoToPay).performClick();
        next(info);

        Activity ensure = last();
        waitUntil(() -> text(ensure, R.id.homeServiceEnsurePayCoupon).equals("省20元:1张可用"));
        // The total is the sum of the three prices shown earlier: 150 for the check, 90 for zone 1
        // and the 30 platform price make 270, and the 20 coupon brings it to 250.
        assertEquals("270.0-20.0=250.00元", text(ensure, R.id.homeServiceEnsurePayAllPrice));
        pay(ensure);
        // This is the only stored order. Its fee is the 250 left after the coupon, while its car,
        // date, address and contact name come from the screens filled above; the owner name is 张三
        // even though the contact typed was 王五.
        JSONObject order = backend.orders.values().iterator().next();
        assertEquals("homeService", order.getString("type"));
        assertEquals("250", order.getString("BASE_PAYMENT_TOTAL_FEE"));
        assertEquals(car.getString("pvID"), order.getString("pvID"));
        assertEquals(date, order.getString("BASE_TAKE_CAR_DATE"));
        assertEquals("东城区和平里北街1号", order.getString("BASE_ADDRESS"));
        assertEquals("王五", order.getString("BASE_CONTACT_NAME"));
        assertEquals("张三", order.getString("BASE_OWNER_NAME"));
        assertEquals("ST001H2", order.getJSONArray("BASE_SERVICE_DETAIL").getJSONObject(0).getString("key"));
        // Paying marks CC31 as used in the backend, and the result screen's orderInfo extra
        // carries the amount due.
        assertTrue(backend.coupons.get("CC31").getBooleanValue("used"));
        assertTrue(follow(ensure).get().getIntent().getStringExtra("orderInfo").contains("应付金额：250元"));

        unpaidResultCloses(ensure, 1);
        // After the unpaid result screen closes, the first screen of the chain must not be
        // finishing.
        assertFalse(chain.get(0).get().isFinishing());
    }

    @Test
    public void contactZoneAndAddressAreAskedForThenTheCouponDroppedInThePickerIsKept() {
        Activity info = book();
        EditText name = (EditText) info.findViewById(R.id.homeServiceCheckInfoContactName);
        EditText phone = (EditText) info.findViewById(R.id.homeServiceCheckInfoContactPhone);
        // The four toasts follow the order in which the contact screen checks its fields: name,
        // phone, zone, address. Each pass fills in the earlier fields, so only the next check
        // fails.
        String[] toasts = {"请输入联系人姓名！", "请输入正确的联系人电话！", "请选择区域！", "请填写详细地址！"};
        for (int i = 0; i < toasts.length; i++) {
            name.setText(i == 0 ? "" : "张三");
            phone.setText(i == 1 ? "123" : "13800000031");
            // The zone is picked only on the last pass and stays picked, so that pass fails on the
            // empty address.
            if (i == 3) {
                zone(info, 0);
            }
            info.findViewById(R.id.homeServiceCheckInfoGoToPay).performClick();
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
        }
        ((EditText) info.findViewById(R.id.homeServiceCheckInfoAddress)).setText("和平里1号");
        info.findViewById(R.id.homeServiceCheckInfoGoToPay).performClick();
        Activity ensure = follow(info).get();
        waitUntil(() -> text(ensure, R.id.homeServiceEnsurePayCoupon).equals("省20元:1张可用"));

        ensure.findViewById(R.id.homeServiceEnsurePayCheckContract).performClick();
        waitUntil(() -> shadowOf(ensure).peekNextStartedActivity() != null);
        Activity contract = follow(ensure).get();
        assertEquals(NewsContent.class, contract.getClass());
        assertEquals("取车代检_支付协议", text(contract, R.id.newsContentTitle));

        ensure.findViewById(R.id.homeServiceEnsurePayCouponLL).performClick();
        ActivityController<Activity> coupons = follow(ensure);
        RecyclerView list = (RecyclerView) coupons.get().findViewById(R.id.CarCheckOrderEnsurePayCouponRV);
        waitUntil(() -> list.getAdapter() != null);
        // Tapping the first row in the picker drops the coupon the payment screen had chosen.
        // returnResult hands the picker's result back, and the total is then shown without a
        // subtraction: 240.00 with zone 0 picked.
        row(list, 0).performClick();
        coupons.get().findViewById(R.id.CarCheckOrderEnsurePayCouponSubmit).performClick();
        returnResult(ensure, coupons.get());
        assertEquals("总计：240.00元", text(ensure, R.id.homeServiceEnsurePayAllPrice));
        pay(ensure);
        assertEquals("240", backend.orders.values().iterator().next().getString("BASE_PAYMENT_TOTAL_FEE"));
        // No coupon went with the order, so its fee stays 240 and CC31 is left unused.
        assertFalse(backend.coupons.get("CC31").getBooleanValue("used"));

        // The car now has an order under way: the stand-in refuses a second one.
        ensure.findViewById(R.id.homeServiceEnsurePaySubmit).performClick();
        // The refusal arrives as a toast after the same confirmation, and no second order is
        // stored.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> "该车辆有未完成的订单！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, backend.orders.size());
    }

    @Test
    public void noticeShowsItsDetailAndCanBeTurnedOff() {
        // HomeService is opened directly here, without the booking chain, so only its notice
        // dialog is exercised.
        Activity list = Robolectric.buildActivity(HomeService.class).setup().get();
        waitUntil(() -> dialogWith(R.id.windowNoticeShowMore) != null);
        dialogWith(R.id.windowNoticeShowMore).findViewById(R.id.windowNoticeShowMore).performClick();
        waitUntil(() -> shadowOf(list).peekNextStartedActivity() != null);
        assertEquals("取车代检_详细服务说明", text(follow(list).get(), R.id.newsContentTitle));
        dialogWith(R.id.windowNoticeNotShow).findViewById(R.id.windowNoticeNotShow).performClick();
        assertEquals("0", runParam("homeServiceNoticeInfo"));
    }

    @Test
    public void sortAndSureDoNothingWhileTheListAndDaysHaveNotLoaded() {
        // No network: the list and the days never come, and their buttons are tapped anyway.
        backend.stop();
        Activity offline = Robolectric.buildActivity(HomeService.class).setup().get();
        waitUntil(() -> "请求数据故障！".equals(ShadowToast.getTextOfLatestToast()));
        // The sort button is tapped while no list has loaded; the test only needs the tap to pass
        // without throwing.
        offline.findViewById(R.id.homeServiceIntelligentSort).performClick();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeServiceChooseDate.class).putExtra("stationKey", "ST001");
        // Reset so that the wait below can only be met by the date screen's own failure toast, not
        // the list screen's earlier one.
        ShadowToast.reset();
        Activity days = Robolectric.buildActivity(HomeServiceChooseDate.class, intent).setup().get();
        waitUntil(() -> "请求数据故障！".equals(ShadowToast.getTextOfLatestToast()));
        days.findViewById(R.id.homeServiceChooseDateSure).performClick();
        // With no days loaded, sure still answers with the date toast.
        assertEquals("请选择车检日期！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void goToPayWaitsForThePlatformPrice() {
        // Without DATA_HOME_SERVICE_PRICE the contact screen never gets its platform price. For
        // that reason contact() is used here, because book() would wait forever.
        backend.seed.getJSONObject("platformPrice").remove("DATA_HOME_SERVICE_PRICE");
        Activity info = contact();
        zone(info, 0);
        ((EditText) info.findViewById(R.id.homeServiceCheckInfoAddress)).setText("和平里1号");
        info.findViewById(R.id.homeServiceCheckInfoGoToPay).performClick();
        // Even with the zone and address filled in, go-to-pay starts no activity while the price
        // is missing.
        assertNull(shadowOf(info).peekNextStartedActivity());
    }
}
