/*
 * Tests the person centre's home-service order list screen under Robolectric. Each test logs a
 * user in, writes orders for that user straight into the backend's order map, and opens the host
 * screen. It then reads a tab of the list through helpers shared with the car-order test, acts on
 * a row, and waits until the rows and the stored order agree. State changes are read back from the
 * JSONObject the test built, so the checks expect the backend to change that stored object in
 * place rather than replace it.
 */
package com.cx.love_faith.chejiang.personCenter.order.homeService;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cx.love_faith.chejiang.BackendTest;
import com.cx.love_faith.chejiang.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static com.cx.love_faith.chejiang.TestSupport.follow;
import static com.cx.love_faith.chejiang.TestSupport.logIn;
import static com.cx.love_faith.chejiang.TestSupport.returnResult;
import static com.cx.love_faith.chejiang.TestSupport.row;
import static com.cx.love_faith.chejiang.TestSupport.rowTexts;
import static com.cx.love_faith.chejiang.TestSupport.visibleTexts;
import static com.cx.love_faith.chejiang.TestSupport.waitUntil;
import static com.cx.love_faith.chejiang.personCenter.order.car.PersonCenterOrderCarTest.confirm;
import static com.cx.love_faith.chejiang.personCenter.order.car.PersonCenterOrderCarTest.continuePay;
import static com.cx.love_faith.chejiang.personCenter.order.car.PersonCenterOrderCarTest.countdownPerSecondOnceTheViewIsBack;
import static com.cx.love_faith.chejiang.personCenter.order.car.PersonCenterOrderCarTest.paidTabTappedAsTheScreenOpens;
import static com.cx.love_faith.chejiang.personCenter.order.car.PersonCenterOrderCarTest.list;
import static com.cx.love_faith.chejiang.personCenter.order.car.PersonCenterOrderCarTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Every test runs on a 1000dp-tall screen, so several rows can be laid out at once for the
 * index-based row checks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class PersonCenterOrderHomeServiceTest extends BackendTest {

    /**
     * Both tabs of the screen use this same list id, so each call to list passes it along with the
     * tab index.
     */
    private static final int RV = R.id.personCenterOrderHomeServiceRV;
    private JSONObject user;

    @Before
    public void setUp() throws Exception {
        // The returned user's key ties every order built by order() to this logged-in account.
        user = logIn(backend, "13800000010", "secret10");
    }

    /** A home-service order of the user in that state, stored in the stand-in. */
    private JSONObject order(String plate, String state) {
        JSONObject o = new JSONObject();
        // A fresh key per call keeps several orders in one test from overwriting each other in
        // backend.orders, which is keyed by it.
        o.put("key", backend.nextKey("O"));
        o.put("type", "homeService");
        o.put("userKey", user.getString("key"));
        o.put("stationKey", "ST001");
        o.put("BASE_STATE", state);
        // The deadline is 1800000 ms, that is 30 minutes, after now, so an unpaid order still has
        // a running countdown when the screen shows it.
        o.put("BASE_PAY_DEADLINE", System.currentTimeMillis() + 1800000);
        o.put("coupons", new JSONArray());
        o.put("BASE_ORDER_CREATE_TIME", "2018-05-02 10:00:00");
        o.put("BASE_LICENSE_PLATE_NUMBER", plate);
        o.put("BASE_CONTACT_NAME", "张三");
        o.put("BASE_CONTACT_NUMBER", "13800000010");
        o.put("BASE_PAYMENT_TOTAL_FEE", "220");
        o.put("DATA_STATION_NAME", "北京市东城区机动车检测站");
        o.put("BASE_TAKE_CAR_DATE", "2018-05-04");
        o.put("BASE_ADDRESS", "和平里1号");
        // The same object is returned and stored, so a test can read BASE_STATE from it after the
        // screen has acted.
        backend.orders.put(o.getString("key"), o);
        return o;
    }

    @Test
    public void unpaidOrderShowsItsDetailAndIsCancelledAndAPaidOneIsRegretted() {
        // Only the NOTPAY order appears on tab 0, which is why that tab is read with one expected
        // row; the PAY order shows on tab 1.
        JSONObject unpaid = order("京A 30001", "NOTPAY");
        JSONObject paid = order("京A 30002", "PAY");
        FragmentActivity host = open(R.id.personCenterAcrossProvince);
        RecyclerView rv = list(host, 0, RV, 1);
        // No BASE_APPOINTMENT_TIME is set here, unlike the return-car test, and the row shows
        // "车检时间：等待排队" in its place.
        assertTrue(rowTexts(rv, 0).toString(), rowTexts(rv, 0).containsAll(Arrays.asList("待支付", "京A 30001",
                "联系人：张三 13800000010", "花费：220元", "车检站：北京市东城区机动车检测站", "取车时间：2018-05-04",
                "车检时间：等待排队", "取车地址：和平里1号", "取消订单", "继续支付")));
        // Tapping the row body, rather than a button, opens the detail screen, which follow
        // returns.
        row(rv, 0).performClick();
        Activity detail = follow(host).get();
        assertTrue(visibleTexts(detail.getWindow().getDecorView()).containsAll(Arrays.asList("待支付", "京A 30001",
                "张三", "和平里1号", "2018-05-04", "220元")));

        // confirm taps the cancel button and accepts its dialog; the cancelled order then leaves
        // tab 0, so the row count falls to zero.
        confirm(rv, 0, R.id.personCenterOrderHomeServiceCancel);
        waitUntil(() -> rv.getAdapter().getItemCount() == 0);
        assertEquals("订单已取消！", ShadowToast.getTextOfLatestToast());
        assertEquals("CANCEL", unpaid.getString("BASE_STATE"));

        // Tab 1 now holds two rows: the paid order at index 0 and the cancelled one at index 1.
        RecyclerView all = list(host, 1, RV, 2);
        assertTrue(rowTexts(all, 1).contains("已取消"));
        assertTrue(rowTexts(all, 0).containsAll(Arrays.asList("已支付", "我要爽约")));
        // The regret button moves a paid order to REFUNDING, and the row stops offering "我要爽约".
        confirm(all, 0, R.id.personCenterOrderHomeServiceRegret);
        waitUntil(() -> rowTexts(all, 0).contains("退款中"));
        assertEquals("REFUNDING", paid.getString("BASE_STATE"));
        assertFalse(rowTexts(all, 0).contains("我要爽约"));
    }

    @Test
    public void confirmTheCarHandedBackThenCommentAndComplain() {
        // A return-car order with an inspection result and appointment time, so the row can show
        // both.
        JSONObject order = order("京A 30001", "RETURNCAR");
        order.put("BASE_INSPECTION_RESULT", "pass");
        order.put("BASE_APPOINTMENT_TIME", "2018-05-04 10:00");
        FragmentActivity host = open(R.id.personCenterAcrossProvince);
        RecyclerView rv = list(host, 1, RV, 1);
        assertTrue(rowTexts(rv, 0).containsAll(Arrays.asList("正在还车", "车检：通过", "车检时间：2018-05-04 10:00", "确认还车")));
        // confirm returns the dialog's message, which is checked before the change is made.
        assertEquals("您确认收到您的车辆了吗？", confirm(rv, 0, R.id.personCenterOrderHomeServiceReceiveCar));
        waitUntil(() -> rowTexts(rv, 0).contains("已完成"));
        assertEquals("已确认还车！", ShadowToast.getTextOfLatestToast());
        assertEquals("FINISH", order.getString("BASE_STATE"));
        // Once FINISH, the row shows the comment and complaint buttons in place of the receive-car
        // button.
        assertTrue(rowTexts(rv, 0).containsAll(Arrays.asList("车检：通过", "去评价", "我要申诉")));
        assertFalse(rowTexts(rv, 0).contains("确认还车"));

        row(rv, 0).findViewById(R.id.personCenterOrderHomeServiceComment).performClick();
        Activity comment = follow(host).get();
        assertTrue(visibleTexts(comment.getWindow().getDecorView()).contains("上门取车订单"));
        ((EditText) comment.findViewById(R.id.personCenterOrderCarCommentContent)).setText("取车准时");
        comment.findViewById(R.id.personCenterOrderCarCommentSubmit).performClick();
        // Submitting the comment finishes its screen only after the backend has taken it;
        // returnResult then hands the result back to the host, which is what turns the row to
        // "已评价".
        waitUntil(comment::isFinishing);
        assertEquals("取车准时", order.getJSONObject("comment").getString("BASE_COMMENT_CONTENT"));
        returnResult(host, comment);
        waitUntil(() -> rowTexts(rv, 0).contains("已评价"));

        // The same Regret button id carries "我要申诉" on a finished order, and pressing it moves the
        // order to COMPLAINING.
        confirm(rv, 0, R.id.personCenterOrderHomeServiceRegret);
        waitUntil(() -> rowTexts(rv, 0).contains("申诉中"));
        assertEquals("COMPLAINING", order.getString("BASE_STATE"));
        assertFalse(rowTexts(rv, 0).contains("我要申诉") || rowTexts(rv, 0).contains("已评价"));
    }

    @Test
    public void continuePayWithAliPayThatLeavesTheOrderUnpaid() {
        order("京A 30001", "NOTPAY");
        FragmentActivity host = open(R.id.personCenterAcrossProvince);
        RecyclerView rv = list(host, 0, RV, 1);
        // The unpaid row's continue-pay button is pressed and the cxPayWayZhifubao pay way is
        // chosen.
        continuePay(rv, 0, R.id.personCenterOrderHomeServiceContinuePay, R.id.cxPayWayZhifubao);
        // The order stays NOTPAY here, and the screen reports "支付失败".
        waitUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void unpaidCountdownStaysOneSecondASecondWhenThePageViewComesBack() {
        order("京A 30001", "NOTPAY");
        FragmentActivity host = open(R.id.personCenterAcrossProvince);
        list(host, 0, RV, 1);
        // rate is countdown seconds per wall-clock second after the view returns; the bounds
        // accept 1 with timing slack and reject 2, which two running timers would give, or 0,
        // which a stopped timer would give.
        double rate = countdownPerSecondOnceTheViewIsBack(host, RV);
        assertTrue(String.valueOf(rate), rate > 0.5 && rate < 1.5);
    }

    @Test
    public void thePaidTabTappedAsTheScreenOpensShowsThePaidOrders() {
        order("京A 30002", "PAY");
        // The helper is given the screen class, its paid-tab class and the expected row count of
        // 1.
        RecyclerView rv = paidTabTappedAsTheScreenOpens(PersonCenterOrderHomeService.class, PersonCenterOrderHomeServiceHasPay.class, RV, 1);
        assertTrue(rowTexts(rv, 0).containsAll(Arrays.asList("已支付", "京A 30002")));
    }

    @Test
    public void aRecycledRowShowsOnlyTheButtonsAndResultOfItsNewOrder() {
        // One order per state: tab 0 gets only the NOTPAY one, and tab 1 gets the other five.
        order("京A 30001", "NOTPAY");
        order("京A 30002", "CANCEL");
        order("京A 30003", "PAY");
        order("京A 30004", "RETURNCAR").put("BASE_INSPECTION_RESULT", "pass");
        order("京A 30005", "FINISH").put("BASE_INSPECTION_RESULT", "pass");
        JSONObject reviewed = order("京A 30006", "FINISH");
        reviewed.put("BASE_INSPECTION_RESULT", "notPass");
        reviewed.put("comment", new JSONObject());
        FragmentActivity host = open(R.id.personCenterAcrossProvince);
        RecyclerView unpaid = list(host, 0, RV, 1);
        // As the asserts below show, tab 1 lists these in reverse order of creation: 0 is the
        // reviewed FINISH, 1 the unreviewed FINISH, 2 RETURNCAR, 3 PAY and 4 CANCEL.
        RecyclerView paid = list(host, 1, RV, 5);
        // One holder bound in turn to orders of other states, as scrolling reuses it.
        RecyclerView.ViewHolder vh = unpaid.getAdapter().onCreateViewHolder(unpaid, 0);
        unpaid.getAdapter().onBindViewHolder(vh, 0);
        assertTrue(visibleTexts(vh.itemView).containsAll(Arrays.asList("取消订单", "继续支付")));
        // Binding a holder made by the other tab's adapter only works while both tabs inflate the
        // same row layout.
        paid.getAdapter().onBindViewHolder(vh, 0);
        assertTrue(visibleTexts(vh.itemView).containsAll(Arrays.asList("车检：未通过", "已评价", "我要申诉")));
        paid.getAdapter().onBindViewHolder(vh, 1);
        assertTrue(visibleTexts(vh.itemView).containsAll(Arrays.asList("车检：通过", "去评价")));
        // On an unreviewed finished order, the comment button is drawn in colorOrange.
        assertEquals(host.getResources().getColor(R.color.colorOrange),
                ((TextView) vh.itemView.findViewById(R.id.personCenterOrderHomeServiceComment)).getCurrentTextColor());
        paid.getAdapter().onBindViewHolder(vh, 2);
        assertTrue(visibleTexts(vh.itemView).contains("确认还车"));
        paid.getAdapter().onBindViewHolder(vh, 3);
        List<String> texts = visibleTexts(vh.itemView);
        assertTrue(texts.containsAll(Arrays.asList("已支付", "我要爽约")));
        // After RETURNCAR, the PAY binding must hide the result and the return and comment buttons
        // again, or recycled rows would keep them.
        assertFalse(texts.toString(), texts.contains("车检：通过") || texts.contains("确认还车") || texts.contains("去评价"));
        paid.getAdapter().onBindViewHolder(vh, 4);
        texts = visibleTexts(vh.itemView);
        assertTrue(texts.contains("已取消"));
        // A cancelled order shows none of the action buttons left over from the earlier bindings.
        assertFalse(texts.toString(), texts.contains("我要爽约") || texts.contains("取消订单") || texts.contains("继续支付"));
    }
}
