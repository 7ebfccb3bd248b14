/*
 * Tests the car order screen of the person centre against backend, under Robolectric at a 1000dp
 * screen height. Each test seeds orders with order(), opens the screen with open() and waits for a
 * tab's list with list(). It acts on a row with confirm() or continuePay() and then checks toasts,
 * row texts and fields of the stored order object. The public static helpers take row, list and
 * button ids as arguments, so the free-check test reuses them with its own ids. Most checks use
 * waitUntil because lists, dialogs and started activities appear asynchronously.
 */
package com.cx.love_faith.chejiang.personCenter.order.car;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cx.love_faith.chejiang.BackendTest;
import com.cx.love_faith.chejiang.MainActivity;
import com.cx.love_faith.chejiang.R;
import com.cx.love_faith.chejiang.carCheckOrder.result.CarCheckOrderResult;
import com.cx.love_faith.chejiang.customeWidget.pay.CxFengShowEPay;
import com.cx.love_faith.chejiang.tool.Params;
import com.cx.love_faith.chejiang.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.Booking;
import backend.Places;

import static com.cx.love_faith.chejiang.TestSupport.addCar;
import static com.cx.love_faith.chejiang.TestSupport.dialogWith;
import static com.cx.love_faith.chejiang.TestSupport.follow;
import static com.cx.love_faith.chejiang.TestSupport.idleFor;
import static com.cx.love_faith.chejiang.TestSupport.logIn;
import static com.cx.love_faith.chejiang.TestSupport.personCenterTab;
import static com.cx.love_faith.chejiang.TestSupport.returnResult;
import static com.cx.love_faith.chejiang.TestSupport.row;
import static com.cx.love_faith.chejiang.TestSupport.rowTexts;
import static com.cx.love_faith.chejiang.TestSupport.visibleTexts;
import static com.cx.love_faith.chejiang.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class PersonCenterOrderCarTest extends BackendTest {

    /**
     * Logged in before every test; order() needs its key to add cars and create orders for this
     * account.
     */
    private JSONObject user;

    @Before
    public void setUp() throws Exception {
        user = logIn(backend, "13800000008", "secret8");
    }

    /** Opens the order screen of that row of the person-centre tab. */
    public static FragmentActivity open(int rowId) {
        // Clicking the row starts the order screen from the person-centre tab, and follow returns
        // the controller of that started activity, so callers get the host whose fragment manager
        // holds the tab pages.
        MainActivity main = personCenterTab().get();
        main.findViewById(rowId).performClick();
        ActivityController<FragmentActivity> host = follow(main);
        return host.get();
    }

    /** The list of the tab at that position (0 unpaid, 1 paid), shown, once it holds n rows. */
    public static RecyclerView list(FragmentActivity host, int tab, int rvId, int n) {
        ((TabLayout) host.findViewById(R.id.personCenterOrderCarTabLayout)).getTabAt(tab).select();
        // Picks the page by fragment index, which relies on the fragment manager listing pages in
        // tab order (0 unpaid, 1 paid).
        Fragment page = host.getSupportFragmentManager().getFragments().get(tab);
        RecyclerView rv = (RecyclerView) page.getView().findViewById(rvId);
        // For n > 0 it also waits until row 0 has bound texts, so a count that is right but not
        // yet rendered is not accepted; for n == 0 only the count is checked, e.g. list(host, 1,
        // rv, 0) passes once the paid adapter reports zero items.
        waitUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == n && (n == 0 || rowTexts(rv, 0).size() > 0));
        return rv;
    }

    /** Taps the button of the row and confirms the dialog it shows; returns the dialog's message. */
    public static String confirm(RecyclerView rv, int position, int buttonId) {
        row(rv, position).findViewById(buttonId).performClick();
        // The latest AlertDialog is the one the row click just showed; its message is still
        // readable through the shadow after the positive button is clicked.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return shadowOf(dialog).getMessage().toString();
    }

    /** Continues paying the row's order with the pay way at that row of the pay window. */
    public static void continuePay(RecyclerView rv, int position, int buttonId, int payWayId) {
        row(rv, position).findViewById(buttonId).performClick();
        // dialogWith finds the open dialog containing the sure button; the pay way is clicked
        // first so the chosen way is the one used on sure.
        Dialog window = dialogWith(R.id.cxContinuePayWindowSure);
        window.findViewById(payWayId).performClick();
        window.findViewById(R.id.cxContinuePayWindowSure).performClick();
    }

    /**
     * Takes the unpaid page's view down and puts it back, as the pager's adapter does with a page
     * it leaves, and returns how far the first row's countdown went down per second after that.
     */
    public static double countdownPerSecondOnceTheViewIsBack(FragmentActivity host, int rvId) {
        // Page 0 is the unpaid page, the only one with a countdown.
        Fragment page = host.getSupportFragmentManager().getFragments().get(0);
        // Detach and attach with commitNow run synchronously, so the fragment's view is destroyed
        // and recreated before the next line.
        host.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        host.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
        // The RecyclerView must be looked up again because the one seen before the detach belonged
        // to the destroyed view.
        RecyclerView rv = (RecyclerView) page.getView().findViewById(rvId);
        waitUntil(() -> rv.getAdapter() != null && rowTexts(rv, 0).size() > 0);
        // The rate is seconds dropped times 1000 over elapsed ms: a countdown going from 1795 to
        // 1791 over 4000 ms gives 1.0, and one ticking twice per second would give about 2.0.
        int before = restTime(rv);
        long start = System.currentTimeMillis();
        idleFor(4000);
        return (before - restTime(rv)) * 1000.0 / (System.currentTimeMillis() - start);
    }

    /**
     * Opens the order screen of that host with its paid tab tapped before the screen is first laid
     * out, and returns the paid list once it holds n rows.
     */
    public static RecyclerView paidTabTappedAsTheScreenOpens(Class<? extends FragmentActivity> cls, Class<? extends Fragment> paid, int rvId, int n) {
        // Only create() runs here, so the paid tab is selected before start, resume and the first
        // layout.
        ActivityController<? extends FragmentActivity> controller = Robolectric.buildActivity(cls).create();
        ((TabLayout) controller.get().findViewById(R.id.personCenterOrderCarTabLayout)).getTabAt(1).select();
        controller.start().resume().visible();
        // Waits until both tab pages exist before searching them.
        waitUntil(() -> controller.get().getSupportFragmentManager().getFragments().size() == 2);
        // The paid page is picked by its class rather than by index, so it is found whatever order
        // the manager lists the pages in.
        Fragment page = controller.get().getSupportFragmentManager().getFragments().stream().filter(paid::isInstance).findFirst().get();
        RecyclerView rv = (RecyclerView) page.getView().findViewById(rvId);
        // Unlike list(), this waits for at least one bound row, so it is only meant for n > 0.
        waitUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == n && rowTexts(rv, 0).size() > 0);
        return rv;
    }

    /** The seconds that the first row's "剩余时间:mm:ss" shows. */
    private static int restTime(RecyclerView rv) {
        // Scans the first row's texts for the countdown; substring(5) drops the five-character
        // prefix, e.g. "剩余时间:29:57" gives 29 * 60 + 57 = 1797.
        for (String text : rowTexts(rv, 0)) {
            if (text.startsWith("剩余时间:")) {
                String[] mmss = text.substring(5).split(":");
                return Integer.parseInt(mmss[0]) * 60 + Integer.parseInt(mmss[1]);
            }
        }
        // No countdown text in the row fails the test with the row's texts as the message.
        throw new AssertionError(rowTexts(rv, 0).toString());
    }

    /** A small-car order of a new car of the user, as phoneStationCreateOrder.do stores it. */
    private JSONObject order(String plate, String state) {
        // Each order gets its own newly added car, so plates differ between orders of one test.
        JSONObject car = addCar(backend, user, "T001", plate, "YES", "2016-05-20");
        JSONArray days = Booking.days(backend, Places.station(backend, "ST001"), "smallCar", 7);
        // Uses the first bookable day of the next seven, falling back to the second when the first
        // can't be chosen.
        int day = days.getJSONObject(0).getBooleanValue("canChoose") ? 0 : 1;
        Map<String, String> p = new HashMap<>();
        p.put("stationKey", "ST001");
        p.put("date", days.getJSONObject(day).getString("date"));
        p.put("services", "ST001S2");
        p.put("masterName", "张三");
        p.put("masterPhone", "13800000008");
        // The state returned by newOrder is overwritten by the caller's state, so a test can seed
        // any state without walking through payment.
        JSONObject order = (JSONObject) Booking.newOrder(backend, user, car.getString("pvID"), p);
        order.put("BASE_STATE", state);
        // The map then holds this same object, so later puts a test makes on the returned order
        // change the stored entry too.
        backend.orders.put(order.getString("key"), order);
        return order;
    }

    @Test
    public void unpaidListCountsDownAndDropsAnOrderWhenItsTimeIsUp() {
        // A deadline 3 seconds ahead makes this order expire during the test; the other unpaid
        // order keeps its default deadline.
        order("京A 10001", "NOTPAY").put("BASE_PAY_DEADLINE", System.currentTimeMillis() + 3000);
        order("京A 10002", "NOTPAY");
        order("京A 10003", "PAY");
        FragmentActivity host = open(R.id.personCenterCarOrder);
        // Two rows: the PAY order belongs on the paid tab, not here.
        RecyclerView rv = list(host, 0, R.id.personCenterOrderCarNotPayRV, 2);
        // The first-created order is expected at row 1, after the later one.
        List<String> texts = rowTexts(rv, 1);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("未支付", "等待支付", "京A 10001",
                "联系人：张三 13800000008", "花费：190元", "北京市东城区机动车检测站(北京市市辖区东城区安定门外大街28号)", "取消订单", "继续支付")));
        // The countdown is the third text from the end and must read between 00:00 and 00:03 given
        // the 3-second deadline.
        assertTrue(texts.get(texts.size() - 3).matches("剩余时间:00:0[0-3]"));

        // Once the deadline passes the expired order is dropped, leaving one row.
        waitUntil(() -> rv.getAdapter().getItemCount() == 1);
        waitUntil(() -> rowTexts(rv, 0).contains("京A 10002"));
        // The remaining row must show a countdown just under 30 minutes, i.e. a fresh default
        // deadline.
        assertTrue(rowTexts(rv, 0).toString(), rowTexts(rv, 0).get(rowTexts(rv, 0).size() - 3).matches("剩余时间:29:5\\d"));
    }

    @Test
    public void continuePayWithFengShouEPayShowsThePayPageAndAsksTheOrderState() {
        order("京A 10001", "NOTPAY");
        FragmentActivity host = open(R.id.personCenterCarOrder);
        RecyclerView rv = list(host, 0, R.id.personCenterOrderCarNotPayRV, 1);
        continuePay(rv, 0, R.id.personCenterOrderCarContinuePay, R.id.cxPayWayFengShouE);
        // The FengShouE pay page is started asynchronously after the pay window's sure button.
        waitUntil(() -> shadowOf(host).peekNextStartedActivity() != null);
        Activity page = follow(host).get();
        assertEquals(CxFengShowEPay.class, page.getClass());
        // The order summary handed to the pay page must carry the order's 190 fee.
        assertTrue(page.getIntent().getStringExtra("orderInfo").contains("应付金额：190元"));

        // Finishing the result window while the order is still NOTPAY gives the failure toast and
        // then opens CarCheckOrderResult.
        dialogWith(R.id.windowPayResultFinish).findViewById(R.id.windowPayResultFinish).performClick();
        waitUntil(() -> "订单支付失败！".equals(ShadowToast.getTextOfLatestToast()));
        Activity result = follow(host).get();
        assertEquals(CarCheckOrderResult.class, result.getClass());
    }

    @Test
    public void continuePayWithWeChatHandsTheOrderToWeChatsAnswerAndAPaidOrderIsNotPaidAgain() {
        JSONObject order = order("京A 10001", "NOTPAY");
        FragmentActivity host = open(R.id.personCenterCarOrder);
        List<BaseReq> sent = new ArrayList<>();
        // Params.msgApi is swapped for a proxy before paying; it records each sendReq argument and
        // returns true for sendReq and false for other methods, so no real WeChat call is made.
        Params.msgApi = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class[]{IWXAPI.class},
                (proxy, method, args) -> method.getName().equals("sendReq") && sent.add((BaseReq) args[0]));
        RecyclerView rv = list(host, 0, R.id.personCenterOrderCarNotPayRV, 1);
        continuePay(rv, 0, R.id.personCenterOrderCarContinuePay, R.id.cxPayWayWeixin);
        waitUntil(() -> sent.size() == 1);

        // WeChat pays and answers with the request's extData.
        order.put("BASE_STATE", "PAY");
        // The order is marked PAY before the answer, so the state check after WeChat's reply finds
        // it paid.
        ActivityController<WXPayEntryActivity> entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup();
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        // extData is copied from the request the app sent, which is how the entry activity ties
        // the answer to this order.
        resp.extData = ((PayReq) sent.get(0)).extData;
        entry.get().onResp(resp);
        dialogWith(R.id.windowPayResultFinish).findViewById(R.id.windowPayResultFinish).performClick();
        waitUntil(() -> "订单支付成功！".equals(ShadowToast.getTextOfLatestToast()));
        // The result screen opened after success is told it came from a car check order.
        assertEquals("carCheck", follow(host).get().getIntent().getStringExtra("fromActivity"));

        // The unpaid list still shows it until reloaded; paying again is refused.
        continuePay(rv, 0, R.id.personCenterOrderCarContinuePay, R.id.cxPayWayWeixin);
        // The row is stale but still shows the unpaid order; continuing payment must be refused
        // because the stored state is now PAY.
        waitUntil(() -> "订单已支付或已关闭！".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void cancellingALinkedOrderCancelsBoth() {
        JSONObject head = order("京A 10001", "NOTPAY");
        JSONObject tail = order("京A 10002", "NOTPAY");
        // The two orders point at each other, which makes the cancel dialog show the linked-order
        // warning.
        head.put("BASE_LINK_KEY", tail.getString("key"));
        tail.put("BASE_LINK_KEY", head.getString("key"));
        FragmentActivity host = open(R.id.personCenterCarOrder);
        RecyclerView rv = list(host, 0, R.id.personCenterOrderCarNotPayRV, 2);
        assertEquals("该订单为关联订单，取消将会同时取消关联订单！", confirm(rv, 0, R.id.personCenterOrderCarCancel));
        // Both linked orders must be CANCEL after one cancel.
        waitUntil(() -> "订单已取消！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("CANCEL", head.getString("BASE_STATE"));
        assertEquals("CANCEL", tail.getString("BASE_STATE"));
        View unpaid = host.getSupportFragmentManager().getFragments().get(0).getView();
        // The FL view appears once the unpaid list has nothing left to show.
        waitUntil(() -> unpaid.findViewById(R.id.personCenterOrderCarFL).getVisibility() == View.VISIBLE);

        // Both cancelled orders move to the paid tab, hence 2 rows.
        RecyclerView paid = list(host, 1, R.id.personCenterOrderCarRV, 2);
        assertTrue(rowTexts(paid, 0).contains("已取消"));
        // A cancelled order must not offer a cancel button again.
        assertFalse(rowTexts(paid, 0).contains("取消订单"));
    }

    @Test
    public void regretAPaidOrderThenItWaitsForTheRefund() {
        JSONObject order = order("京A 10001", "PAY");
        FragmentActivity host = open(R.id.personCenterCarOrder);
        RecyclerView rv = list(host, 1, R.id.personCenterOrderCarRV, 1);
        assertTrue(rowTexts(rv, 0).containsAll(Arrays.asList("已支付", "等待排队", "我要爽约")));
        // Regretting a paid order moves it to REFUNDING in backend and the row rebinds to the
        // refund step without the regret button.
        confirm(rv, 0, R.id.personCenterOrderCarRegret);
        waitUntil(() -> rowTexts(rv, 0).contains("退款中"));
        assertEquals("REFUNDING", order.getString("BASE_STATE"));
        assertTrue(rowTexts(rv, 0).contains("等待退款"));
        assertFalse(rowTexts(rv, 0).contains("我要爽约"));
    }

    @Test
    public void detailShowsTheOrderWithItsServicesAndResult() {
        // A finished check that did not pass, with a reason the detail screen must show.
        JSONObject order = order("京A 10001", "CHECKFINISH");
        order.put("BASE_INSPECTION_RESULT", "notPass");
        order.put("BASE_INSPECTION_REASON", "尾气超标");
        FragmentActivity host = open(R.id.personCenterCarOrder);
        RecyclerView rv = list(host, 1, R.id.personCenterOrderCarRV, 1);
        assertTrue(rowTexts(rv, 0).containsAll(Arrays.asList("已车检", "车检：未通过", "去评价", "我要申诉")));
        row(rv, 0).performClick();
        Activity detail = follow(host).get();
        // The detail screen loads its data asynchronously, so its state label is awaited before
        // the other texts are checked.
        waitUntil(() -> visibleTexts(detail.getWindow().getDecorView()).contains("已车检"));
        assertTrue(visibleTexts(detail.getWindow().getDecorView()).containsAll(Arrays.asList("京A 10001",
                "张三", "尾气预检,", "190元", "未通过", "尾气超标", order.getString("BASE_APPOINTMENT_DATE"))));
    }

    @Test
    public void commentAFinishedOrderThenThePaidListShowsItCommented() {
        JSONObject order = order("京A 10001", "CHECKFINISH");
        order.put("BASE_INSPECTION_RESULT", "pass");
        FragmentActivity host = open(R.id.personCenterCarOrder);
        RecyclerView rv = list(host, 1, R.id.personCenterOrderCarRV, 1);
        row(rv, 0).findViewById(R.id.personCenterOrderCarComment).performClick();
        Activity comment = follow(host).get();
        // Submitting with no content is rejected at once with a toast, before any request.
        comment.findViewById(R.id.personCenterOrderCarCommentSubmit).performClick();
        assertEquals("请输入评论内容！", ShadowToast.getTextOfLatestToast());

        // The fourth star sets the stored comment level to 4.
        comment.findViewById(R.id.personCenterOrderCarCommentStar4).performClick();
        ((EditText) comment.findViewById(R.id.personCenterOrderCarCommentContent)).setText("服务很好");
        comment.findViewById(R.id.personCenterOrderCarCommentSubmit).performClick();
        waitUntil(comment::isFinishing);
        assertEquals("评价成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(4, order.getJSONObject("comment").getIntValue("BASE_COMMENT_LEVEL"));
        assertEquals("服务很好", order.getJSONObject("comment").getString("BASE_COMMENT_CONTENT"));
        // Delivering the comment screen's result to the host is what makes the paid list reload
        // and show the commented state.
        returnResult(host, comment);
        waitUntil(() -> rowTexts(rv, 0).contains("已评价"));
    }

    @Test
    public void unpaidCountdownStaysOneSecondASecondWhenThePageViewComesBack() {
        order("京A 10001", "NOTPAY");
        FragmentActivity host = open(R.id.personCenterCarOrder);
        list(host, 0, R.id.personCenterOrderCarNotPayRV, 1);
        double rate = countdownPerSecondOnceTheViewIsBack(host, R.id.personCenterOrderCarNotPayRV);
        // The 0.5 to 1.5 window allows for scheduling jitter while still catching a countdown that
        // runs at twice the speed or stalls.
        assertTrue(String.valueOf(rate), rate > 0.5 && rate < 1.5);
    }

    @Test
    public void thePaidTabTappedAsTheScreenOpensShowsThePaidOrders() {
        order("京A 10001", "PAY");
        // Passes the car order screen and its paid page class, so the helper can be reused with
        // other order screens.
        RecyclerView rv = paidTabTappedAsTheScreenOpens(PersonCenterOrderCar.class, PersonCenterOrderCarHasPay.class, R.id.personCenterOrderCarRV, 1);
        assertTrue(rowTexts(rv, 0).containsAll(Arrays.asList("已支付", "京A 10001")));
    }

    @Test
    public void aRecycledRowShowsOnlyTheButtonsAndStepOfItsNewOrder() {
        order("京A 10001", "NOTPAY");
        order("京A 10002", "CANCEL");
        // Four of these five orders are on the paid tab (PAY, CANCEL and both CHECKFINISH); only
        // the NOTPAY one is unpaid.
        order("京A 10003", "PAY");
        order("京A 10004", "CHECKFINISH").put("BASE_INSPECTION_RESULT", "pass");
        JSONObject failed = order("京A 10005", "CHECKFINISH");
        failed.put("BASE_INSPECTION_RESULT", "notPass");
        // VIP level and an empty comment object make this row show the VIP label and the commented
        // state.
        failed.put("BASE_VIP_LEVEL", "1");
        failed.put("comment", new JSONObject());
        FragmentActivity host = open(R.id.personCenterCarOrder);
        RecyclerView unpaid = list(host, 0, R.id.personCenterOrderCarNotPayRV, 1);
        RecyclerView paid = list(host, 1, R.id.personCenterOrderCarRV, 4);
        // One holder bound in turn to orders of other states, as scrolling reuses it.
        RecyclerView.ViewHolder vh = unpaid.getAdapter().onCreateViewHolder(unpaid, 0);
        unpaid.getAdapter().onBindViewHolder(vh, 0);
        assertTrue(visibleTexts(vh.itemView).containsAll(Arrays.asList("取消订单", "继续支付")));
        // Paid index 0 is the last-created order, the failed VIP one with a comment; later indexes
        // go back in creation order.
        paid.getAdapter().onBindViewHolder(vh, 0);
        TextView nextStep = (TextView) vh.itemView.findViewById(R.id.personCenterOrderCarNextStep);
        TextView comment = (TextView) vh.itemView.findViewById(R.id.personCenterOrderCarComment);
        assertTrue(visibleTexts(vh.itemView).containsAll(Arrays.asList("VIP订单", "车检：未通过", "已评价", "我要申诉")));
        paid.getAdapter().onBindViewHolder(vh, 1);
        assertTrue(visibleTexts(vh.itemView).containsAll(Arrays.asList("普通订单", "车检：通过", "去评价")));
        assertEquals(host.getResources().getColor(R.color.colorOrange), comment.getCurrentTextColor());
        paid.getAdapter().onBindViewHolder(vh, 2);
        assertTrue(visibleTexts(vh.itemView).containsAll(Arrays.asList("已支付", "等待排队", "我要爽约")));
        // A paid order's next step is drawn in light blue, whereas earlier binds of the holder may
        // have left another colour.
        assertEquals(host.getResources().getColor(R.color.colorLightBlue), nextStep.getCurrentTextColor());
        assertFalse(visibleTexts(vh.itemView).contains("去评价"));
        paid.getAdapter().onBindViewHolder(vh, 3);
        List<String> cancelled = visibleTexts(vh.itemView);
        assertTrue(cancelled.contains("已取消"));
        // After binding the cancelled order, nothing from the unpaid or paid binds may stay
        // visible, including the countdown.
        assertFalse(cancelled.toString(), cancelled.contains("等待排队") || cancelled.contains("我要爽约")
                || cancelled.contains("取消订单") || cancelled.contains("继续支付") || cancelled.stream().anyMatch(t -> t.startsWith("剩余时间")));
    }

    @Test
    public void afterTheScreenIsRecreatedACommentStillReloadsThePaidList() {
        order("京A 10001", "CHECKFINISH").put("BASE_INSPECTION_RESULT", "pass");
        MainActivity main = personCenterTab().get();
        main.findViewById(R.id.personCenterCarOrder).performClick();
        ActivityController<FragmentActivity> controller = follow(main);
        list(controller.get(), 1, R.id.personCenterOrderCarRV, 1);
        // recreate destroys and rebuilds the activity; controller.get() then returns the new
        // instance, whose pages and list must be looked up again.
        controller.recreate();
        FragmentActivity host = controller.get();
        RecyclerView rv = list(host, 1, R.id.personCenterOrderCarRV, 1);
        row(rv, 0).findViewById(R.id.personCenterOrderCarComment).performClick();
        Activity comment = follow(host).get();
        ((EditText) comment.findViewById(R.id.personCenterOrderCarCommentContent)).setText("服务很好");
        comment.findViewById(R.id.personCenterOrderCarCommentSubmit).performClick();
        waitUntil(comment::isFinishing);
        // The result goes to the recreated host, which must still reload its paid list.
        returnResult(host, comment);
        waitUntil(() -> rowTexts(rv, 0).contains("已评价"));
    }
}
