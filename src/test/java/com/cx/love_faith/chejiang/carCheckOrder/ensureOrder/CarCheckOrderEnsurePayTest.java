/*
 * Books a check at station ST001 through every screen and pays for it, checking prices, coupons,
 * contact checks and each pay way. setUp logs a user in and adds one car before each test, and
 * coupon gives that user coupons copied from the seed. book walks station, car, services and day
 * and returns the confirm screen, and pay picks a pay way, submits, and waits for the backend to
 * store the order. next, last, firstFreeDay and unpaidResultCloses come from BookingTest, and book
 * relies on last() being the screen just opened.
 */
package com.cx.love_faith.chejiang.carCheckOrder.ensureOrder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cx.love_faith.chejiang.BookingTest;
import com.cx.love_faith.chejiang.R;
import com.cx.love_faith.chejiang.carCheckOrder.CarCheckOrderIndexTest;
import com.cx.love_faith.chejiang.carCheckOrder.chooseDate.CarCheckOrderChooseDateRVAdapter;
import com.cx.love_faith.chejiang.customeWidget.pay.CxFengShowEPay;
import com.cx.love_faith.chejiang.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static com.cx.love_faith.chejiang.TestSupport.text;
import static com.cx.love_faith.chejiang.TestSupport.addCar;
import static com.cx.love_faith.chejiang.TestSupport.dialogWith;
import static com.cx.love_faith.chejiang.TestSupport.follow;
import static com.cx.love_faith.chejiang.TestSupport.returnResult;
import static com.cx.love_faith.chejiang.TestSupport.logIn;
import static com.cx.love_faith.chejiang.TestSupport.row;
import static com.cx.love_faith.chejiang.TestSupport.visibleTexts;
import static com.cx.love_faith.chejiang.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CarCheckOrderEnsurePayTest extends BookingTest {

    private JSONObject user;
    private JSONObject car;

    /**
     * Runs before each test, so every test starts with one logged-in user owning one car, the car
     * book picks at row 0.
     */
    @Before
    public void setUp() throws Exception {
        user = logIn(backend, "13800000006", "secret6");
        car = addCar(backend, user, "T001", "京D 20001", "YES", "2016-05-20");
    }

    /** Gives the user a coupon of that kind of the seed. */
    private void coupon(String kind, String ccKey) {
        // Each seed coupon kind with a matching key is cloned so the seed stays unchanged, then
        // tied to the user and stored under ccKey; if two kinds matched, the later would replace
        // the earlier under the same ccKey.
        for (Object o : backend.seed.getJSONArray("couponKinds")) {
            JSONObject c = (JSONObject) ((JSONObject) o).clone();
            if (c.getString("key").equals(kind)) {
                c.put("ccKey", ccKey);
                c.put("userKey", user.getString("key"));
                backend.coupons.put(ccKey, c);
            }
        }
    }

    /**
     * From the "车检" tab: 东城检测站's "去预约", the user's car, the services at those rows, the first
     * day that can be chosen; returns the confirm screen.
     */
    private Activity book(int... services) {
        Fragment tab = CarCheckOrderIndexTest.openTab();
        RecyclerView stations = (RecyclerView) tab.getView().findViewById(R.id.carCheckOrderRecyclerView);
        // The wait covers both the single station and the notice dialog, which is dismissed before
        // the station row is used.
        waitUntil(() -> stations.getAdapter().getItemCount() == 1 && dialogWith(R.id.windowNoticeSure) != null);
        dialogWith(R.id.windowNoticeSure).findViewById(R.id.windowNoticeSure).performClick();
        row(stations, 0).findViewById(R.id.goToOrder).performClick();
        // After each next call, last() is read as the screen that just opened.
        next(tab.getActivity());

        RecyclerView cars = (RecyclerView) last().findViewById(R.id.carCheckOrderChooseCarRV);
        waitUntil(() -> cars.getAdapter() != null);
        row(cars, 0).findViewById(R.id.orderToCheckCar).performClick();
        next(last());

        RecyclerView list = (RecyclerView) last().findViewById(R.id.carCheckOrderServiceRV);
        TextView orderPrice = (TextView) last().findViewById(R.id.carCheckOrderServiceOrderPrice);
        // An order price of 10元 shows the station's data has loaded, so service rows can be
        // clicked.
        waitUntil(() -> list.getAdapter() != null && orderPrice.getText().toString().equals("10元"));
        // Each index clicks that service row; passing none leaves only the check price plus the
        // order price.
        for (int i : services) {
            row(list, i).performClick();
        }
        last().findViewById(R.id.carCheckOrderServiceApprove).performClick();
        next(last());

        RecyclerView days = (RecyclerView) last().findViewById(R.id.carCheckOrderChooseDateRV);
        waitUntil(() -> days.getAdapter() != null);
        JSONArray ja = ((CarCheckOrderChooseDateRVAdapter) days.getAdapter()).getJa();
        // The day row comes from the adapter's day data, not from a fixed index.
        int day = firstFreeDay(ja);
        row(days, day).performClick();
        last().findViewById(R.id.carCheckOrderChooseDateSure).performClick();
        next(last());
        return last();
    }

    /** Submits the order with the pay way at that row and waits until the stand-in stored it. */
    private JSONObject pay(Activity ensure, int payWay) {
        View ways = ensure.findViewById(R.id.carCheckOrderEnsurePayWay);
        // payWay indexes this array: 0 is cxPayWayWeixin, 1 is cxPayWayZhifubao, 2 is
        // cxPayWayFengShouE.
        ways.findViewById(new int[]{R.id.cxPayWayWeixin, R.id.cxPayWayZhifubao, R.id.cxPayWayFengShouE}[payWay]).performClick();
        ensure.findViewById(R.id.carCheckOrderEnsurePaySubmit).performClick();
        // Submit raises a confirm dialog, and its positive button sends the order.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits until backend.orders holds one order and returns that only entry.
        waitUntil(() -> backend.orders.size() == 1);
        return backend.orders.values().iterator().next();
    }

    @Test
    public void bookWithCouponsFromThePickerAndFengShouEPayThenTheUnpaidResultClosesTheBooking() {
        coupon("CK001", "CC1");
        coupon("CK002", "CC2");
        Activity ensure = book(0, 1);
        waitUntil(() -> text(ensure, R.id.carCheckOrderEnsurePayCoupon).equals("省25元:2张可用"));
        // 235 is the check price 150 plus the order price 10 plus 75 for services 0 and 1; less 25
        // in coupons it gives 210.
        assertEquals("235.0-25.0=210.00元", text(ensure, R.id.carCheckOrderEnsureOrderAllPrice));

        // The coupon screen: drop the 15 off, then take it again beside the 10 off.
        ensure.findViewById(R.id.carCheckOrderEnsurePayCouponLL).performClick();
        ActivityController<Activity> coupons = follow(ensure);
        RecyclerView list = (RecyclerView) coupons.get().findViewById(R.id.CarCheckOrderEnsurePayCouponRV);
        waitUntil(() -> list.getAdapter() != null);
        // Row 0 is the coupon worth 15: one tap drops it, leaving 10, and a second tap takes it
        // back for 25.
        row(list, 0).performClick();
        assertEquals("可优惠10.0元", text(coupons.get(), R.id.CarCheckOrderEnsurePayCouponAllSave));
        row(list, 0).performClick();
        assertEquals("可优惠25.0元", text(coupons.get(), R.id.CarCheckOrderEnsurePayCouponAllSave));
        coupons.get().findViewById(R.id.CarCheckOrderEnsurePayCouponSubmit).performClick();
        returnResult(ensure, coupons.get());
        // Back from the coupon screen, the total shows only the reduced sum of 210.00.
        assertEquals("总计：210.00元", text(ensure, R.id.carCheckOrderEnsureOrderAllPrice));

        JSONObject order = pay(ensure, 2);
        // The stored total is the coupon-reduced 210, and the order carries VIP level 1 and a VIP
        // time although no time was picked on the day screen.
        assertEquals("210", order.getString("BASE_PAYMENT_TOTAL_FEE"));
        assertEquals("1", order.getString("BASE_VIP_LEVEL"));
        assertEquals("09:00-10:00", order.getString("BASE_VIP_APPOINTMENT_TIME"));
        assertEquals("京D 20001", order.getString("BASE_LICENSE_PLATE_NUMBER"));
        // Both coupons are marked used once the order is stored, before any payment.
        assertTrue(backend.coupons.get("CC1").getBooleanValue("used") && backend.coupons.get("CC2").getBooleanValue("used"));
        // The pay page starts only after the order is stored, so the test waits for a started
        // activity before following it.
        waitUntil(() -> shadowOf(ensure).peekNextStartedActivity() != null);
        ActivityController<Activity> page = follow(ensure);
        assertEquals(CxFengShowEPay.class, page.get().getClass());
        // orderInfo states the same 210 as the amount due.
        assertTrue(page.get().getIntent().getStringExtra("orderInfo").contains("应付金额：210元"));

        // Back from the pay page: the stand-in still has the order unpaid, and "返回" closes every
        // booking screen back to the tab.
        unpaidResultCloses(ensure, 0);
    }

    @Test
    public void weChatPayThatWeChatAnswersAndTheOrderPaidShowsThePaidResult() {
        Activity ensure = book();
        // No coupons were given in this test, so none apply.
        waitUntil(() -> text(ensure, R.id.carCheckOrderEnsurePayCoupon).equals("省0元:0张可用"));
        JSONObject order = pay(ensure, 0);
        // With no services the total is the check price 150 plus the order price 10.
        assertEquals("160", order.getString("BASE_PAYMENT_TOTAL_FEE"));

        // WeChat answers the pay request it was sent; meanwhile the payment reached the stand-in.
        order.put("BASE_STATE", "PAY");
        ActivityController<WXPayEntryActivity> entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup();
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        // extData names the order's type and key, which ties the answer to this order.
        resp.extData = "{\"type\":\"carCheck\",\"key\":\"" + order.getString("key") + "\",\"fromActivity\":\"smallCar\"}";
        entry.get().onResp(resp);
        // The pay result dialog's finish button closes the entry screen, and the result screen
        // then opens from the confirm screen.
        dialogWith(R.id.windowPayResultFinish).findViewById(R.id.windowPayResultFinish).performClick();
        assertTrue(entry.get().isFinishing());
        waitUntil(() -> "订单支付成功！".equals(ShadowToast.getTextOfLatestToast()));
        ActivityController<Activity> result = follow(ensure);
        assertEquals(View.VISIBLE, result.get().findViewById(R.id.llOrderResultSuccess).getVisibility());
    }

    @Test
    public void contactChecksAndAliPayThatLeavesTheOrderUnpaid() {
        Activity ensure = book();
        EditText name = (EditText) ensure.findViewById(R.id.carCheckOrderEnsurePayMasterName);
        EditText phone = (EditText) ensure.findViewById(R.id.carCheckOrderEnsurePayMasterPhone);
        // The owner name field is filled in when the confirm screen opens.
        assertEquals("张三", name.getText().toString());
        name.setText("");
        ensure.findViewById(R.id.carCheckOrderEnsurePaySubmit).performClick();
        assertEquals("请输入车主姓名！", ShadowToast.getTextOfLatestToast());
        name.setText("李四");
        phone.setText("12345");
        ensure.findViewById(R.id.carCheckOrderEnsurePaySubmit).performClick();
        assertEquals("请输入正确的手机号！", ShadowToast.getTextOfLatestToast());
        // Neither failed check reaches the backend, so no order is stored.
        assertEquals(0, backend.orders.size());

        phone.setText("13900000009");
        // Index 1 pays with Alipay; the edited name and phone are what the order stores.
        JSONObject order = pay(ensure, 1);
        assertEquals("李四", order.getString("BASE_OWNER_NAME"));
        assertEquals("13900000009", order.getString("BASE_OWNER_NUMBER"));
        // This path toasts failure and raises no pay result dialog; after the looper idles, the
        // confirm screen still shows 160.00元.
        waitUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        ShadowLooper.idleMainLooper();
        assertEquals(null, dialogWith(R.id.windowPayResultFinish));
        assertTrue(visibleTexts(ensure.getWindow().getDecorView()).contains("160.00元"));
    }

    @Test
    public void couponSubmitWaitsForTheCoupons() {
        coupon("CK001", "CC1");
        // The coupon screen takes the order type and the service price as extras.
        Intent intent = new Intent().putExtra("type", "carCheck").putExtra("servicePrice", "75.0");
        // Submit is tapped as soon as the screen is created, before the coupons have come.
        ActivityController<CarCheckOrderEnsurePayCoupon> coupons = Robolectric.buildActivity(CarCheckOrderEnsurePayCoupon.class, intent).create();
        // Before the coupons load, submit leaves the screen open.
        coupons.get().findViewById(R.id.CarCheckOrderEnsurePayCouponSubmit).performClick();
        assertFalse(coupons.get().isFinishing());
        coupons.start().postCreate(null).resume().visible();

        RecyclerView list = (RecyclerView) coupons.get().findViewById(R.id.CarCheckOrderEnsurePayCouponRV);
        waitUntil(() -> list.getAdapter() != null);
        // Once the list has its adapter, submit finishes the screen.
        coupons.get().findViewById(R.id.CarCheckOrderEnsurePayCouponSubmit).performClick();
        assertTrue(coupons.get().isFinishing());
    }
}
