/*
 * Tests the seal-without-check order screen of the person centre against backend, reusing the car
 * order test's open, list, confirm, continuePay and countdown helpers with this screen's ids.
 * Orders are built field by field by order() and stored under a new key, so each state can be
 * seeded directly. The tests walk the states: cancelling an unpaid order, sending documents when
 * ACCEPT, confirming receipt when STATIONSEND, commenting when FINISH, and paying through
 * FengShouE. They also rebind one recycled row through orders of different states.
 */
package com.cx.love_faith.chejiang.personCenter.order.freeCheck;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cx.love_faith.chejiang.BackendTest;
import com.cx.love_faith.chejiang.R;
import com.cx.love_faith.chejiang.carCheckOrder.result.CarCheckOrderResult;
import com.cx.love_faith.chejiang.customeWidget.pay.CxFengShowEPay;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.cx.love_faith.chejiang.TestSupport.text;
import static com.cx.love_faith.chejiang.TestSupport.dialogWith;
import static com.cx.love_faith.chejiang.TestSupport.follow;
import static com.cx.love_faith.chejiang.TestSupport.logIn;
import static com.cx.love_faith.chejiang.TestSupport.returnResult;
import static com.cx.love_faith.chejiang.TestSupport.row;
import static com.cx.love_faith.chejiang.TestSupport.rowTexts;
import static com.cx.love_faith.chejiang.TestSupport.type;
import static com.cx.love_faith.chejiang.TestSupport.visibleTexts;
import static com.cx.love_faith.chejiang.TestSupport.waitUntil;
import static com.cx.love_faith.chejiang.personCenter.order.car.PersonCenterOrderCarTest.confirm;
import static com.cx.love_faith.chejiang.personCenter.order.car.PersonCenterOrderCarTest.continuePay;
import static com.cx.love_faith.chejiang.personCenter.order.car.PersonCenterOrderCarTest.countdownPerSecondOnceTheViewIsBack;
import static com.cx.love_faith.chejiang.personCenter.order.car.PersonCenterOrderCarTest.list;
import static com.cx.love_faith.chejiang.personCenter.order.car.PersonCenterOrderCarTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class PersonCenterOrderFreeCheckTest extends BackendTest {

    /**
     * Both tabs use this same list id; list() tells them apart by picking the page by fragment
     * index first.
     */
    private static final int RV = R.id.personCenterOrderFreeCheckRV;
    private JSONObject user;

    @Before
    public void setUp() throws Exception {
        user = logIn(backend, "13800000009", "secret9");
    }

    /** A seal-without-check order of the user in that state, stored in the stand-in. */
    private JSONObject order(String state) {
        // Holds only the fields the list, detail, send and courier screens read; the pay deadline
        // is 1800000 ms, i.e. 30 minutes ahead.
        JSONObject o = new JSONObject();
        o.put("key", backend.nextKey("O"));
        o.put("type", "sealNoCheck");
        o.put("userKey", user.getString("key"));
        o.put("stationKey", "ST001");
        o.put("BASE_STATE", state);
        o.put("BASE_PAY_DEADLINE", System.currentTimeMillis() + 1800000);
        o.put("coupons", new JSONArray());
        o.put("BASE_ORDER_CREATE_TIME", "2018-05-02 10:00:00");
        o.put("BASE_LICENSE_PLATE_NUMBER", "京A 20001");
        o.put("BASE_OWNER_NAME", "张三");
        o.put("BASE_OWNER_NUMBER", "13800000009");
        o.put("BASE_RECEIVE_NAME", "李四");
        o.put("BASE_RECEIVE_PHONE", "13900000001");
        o.put("BASE_RECEIVE_ADDRESS", "和平里1号");
        o.put("BASE_PAYMENT_TOTAL_FEE", "50");
        o.put("DATA_STATION_NAME", "北京市东城区机动车检测站");
        o.put("DATA_MAIL_ADDRESS", "安定门外大街28号");
        o.put("DATA_MAIL_CONTACT_NAME", "王五");
        o.put("DATA_MAIL_CONTACT_PHONE", "010-64000001");
        backend.orders.put(o.getString("key"), o);
        return o;
    }

    @Test
    public void unpaidOrderShowsItsDetailAndIsCancelled() {
        JSONObject order = order("NOTPAY");
        FragmentActivity host = open(R.id.personCenterFreeCheck);
        RecyclerView rv = list(host, 0, RV, 1);
        List<String> texts = rowTexts(rv, 0);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("待支付", "京A 20001", "联系人：李四 13900000001",
                "花费：50元", "车检站：北京市东城区机动车检测站", "取消订单", "继续支付")));
        // Courier info is not offered for an unpaid order.
        assertFalse(texts.contains("快递信息"));

        row(rv, 0).performClick();
        Activity detail = follow(host).get();
        assertTrue(visibleTexts(detail.getWindow().getDecorView()).containsAll(Arrays.asList("待支付", "张三",
                "13800000009", "李四", "13900000001", "和平里1号")));

        assertEquals("您确定要取消订单吗？", confirm(rv, 0, R.id.personCenterOrderFreeCheckCancel));
        // A cancelled order leaves the unpaid list.
        waitUntil(() -> rv.getAdapter().getItemCount() == 0);
        assertEquals("订单已取消！", ShadowToast.getTextOfLatestToast());
        assertEquals("CANCEL", order.getString("BASE_STATE"));
        // It must not appear on the paid tab either, so that list is awaited at zero rows.
        list(host, 1, RV, 0);
    }

    @Test
    public void sendTheDocumentsThenTheCourierInfoShowsThem() {
        JSONObject order = order("ACCEPT");
        FragmentActivity host = open(R.id.personCenterFreeCheck);
        RecyclerView rv = list(host, 1, RV, 1);
        // An accepted order shows the step waiting for the owner to send documents, with a send
        // button.
        assertTrue(rowTexts(rv, 0).containsAll(Arrays.asList("车检站已受理", "待车主寄出资料", "快递信息", "寄出资料")));
        row(rv, 0).findViewById(R.id.personCenterOrderFreeCheckSendInfo).performClick();
        Activity send = follow(host).get();
        assertTrue(visibleTexts(send.getWindow().getDecorView()).contains("订单号：" + order.getString("key")));
        send.findViewById(R.id.personCenterOrderFreeCheckSendInfoSubmit).performClick();
        // Company is validated first; with company and number filled in, the missing date is the
        // next error.
        assertEquals("请输入快递公司名称！", ShadowToast.getTextOfLatestToast());
        type(send, R.id.personCenterOrderFreeCheckSendInfoSendCompany, "顺丰");
        type(send, R.id.personCenterOrderFreeCheckSendInfoSendNum, "SF1001");
        send.findViewById(R.id.personCenterOrderFreeCheckSendInfoSubmit).performClick();
        assertEquals("请选择快递日期！", ShadowToast.getTextOfLatestToast());

        send.findViewById(R.id.personCenterOrderFreeCheckSendInfoSendDate).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) shadowOf(picker).getView()).updateDate(2018, 4, 3);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the queued date-set callback so the field text is updated before it is read.
        ShadowLooper.idleMainLooper();
        assertEquals("2018-05-03", text(send, R.id.personCenterOrderFreeCheckSendInfoSendDate));
        send.findViewById(R.id.personCenterOrderFreeCheckSendInfoSubmit).performClick();
        waitUntil(send::isFinishing);
        assertEquals("快递信息已提交！", ShadowToast.getTextOfLatestToast());
        // Submitting moves the order to CUSTOMERSEND and stores the chosen date as the customer
        // send time.
        assertEquals("CUSTOMERSEND", order.getString("BASE_STATE"));
        assertEquals("2018-05-03", order.getString("BASE_CUSTOMER_SEND_TIME"));

        // The list reloads: sent, so no send button any more.
        returnResult(host, send);
        // The reload is over once the accepted-state label is gone.
        waitUntil(() -> !rowTexts(rv, 0).contains("车检站已受理"));
        // "寄出资料" now appears once, as the state label only, because the send button with the same
        // text is gone.
        assertEquals(1, Collections.frequency(rowTexts(rv, 0), "寄出资料"));
        row(rv, 0).findViewById(R.id.personCenterOrderFreeCheckCourierInfo).performClick();
        Activity courier = follow(host).get();
        assertTrue(visibleTexts(courier.getWindow().getDecorView()).containsAll(Arrays.asList("安定门外大街28号",
                "王五", "010-64000001", "顺丰", "SF1001", "2018-05-03")));
    }

    @Test
    public void confirmReceivingTheDocumentsBackThenComment() {
        JSONObject order = order("STATIONSEND");
        FragmentActivity host = open(R.id.personCenterFreeCheck);
        RecyclerView rv = list(host, 1, RV, 1);
        assertTrue(rowTexts(rv, 0).containsAll(Arrays.asList("寄回资料", "待客户接收资料", "快递信息", "确认收到")));
        // Confirming receipt moves the order to FINISH, and the row loses the receive button and
        // the waiting step.
        assertEquals("您确定收到了车检站回寄的资料了吗？", confirm(rv, 0, R.id.personCenterOrderFreeCheckReceiveInfo));
        waitUntil(() -> rowTexts(rv, 0).contains("已完成"));
        assertEquals("已确认收到资料！", ShadowToast.getTextOfLatestToast());
        assertEquals("FINISH", order.getString("BASE_STATE"));
        assertFalse(rowTexts(rv, 0).contains("确认收到") || rowTexts(rv, 0).contains("待客户接收资料"));

        row(rv, 0).findViewById(R.id.personCenterOrderFreeCheckComment).performClick();
        Activity comment = follow(host).get();
        // The comment screen labels the order with its seal type rather than as a car check.
        assertTrue(visibleTexts(comment.getWindow().getDecorView()).contains("免检盖章订单"));
        // The second star stores comment level 2.
        comment.findViewById(R.id.personCenterOrderCarCommentStar2).performClick();
        ((EditText) comment.findViewById(R.id.personCenterOrderCarCommentContent)).setText("寄回慢了");
        comment.findViewById(R.id.personCenterOrderCarCommentSubmit).performClick();
        waitUntil(comment::isFinishing);
        assertEquals(2, order.getJSONObject("comment").getIntValue("BASE_COMMENT_LEVEL"));
        returnResult(host, comment);
        waitUntil(() -> rowTexts(rv, 0).contains("已评价"));
    }

    @Test
    public void continuePayWithFengShouEPayThenTheResultOpensFromTheSealOrders() {
        order("NOTPAY");
        FragmentActivity host = open(R.id.personCenterFreeCheck);
        RecyclerView rv = list(host, 0, RV, 1);
        continuePay(rv, 0, R.id.personCenterOrderFreeCheckContinuePay, R.id.cxPayWayFengShouE);
        // Waits for the result window, which appears only after the pay page has started.
        waitUntil(() -> dialogWith(R.id.windowPayResultFinish) != null);
        Activity page = follow(host).get();
        assertEquals(CxFengShowEPay.class, page.getClass());
        assertTrue(page.getIntent().getStringExtra("orderInfo").contains("应付金额：50元"));
        dialogWith(R.id.windowPayResultFinish).findViewById(R.id.windowPayResultFinish).performClick();
        waitUntil(() -> "订单支付失败！".equals(ShadowToast.getTextOfLatestToast()));
        Activity result = follow(host).get();
        assertEquals(CarCheckOrderResult.class, result.getClass());
        // The result screen is told it came from a seal order, unlike the car test's "carCheck".
        assertEquals("sealNoCheck", result.getIntent().getStringExtra("fromActivity"));
    }

    @Test
    public void unpaidCountdownStaysOneSecondASecondWhenThePageViewComesBack() {
        order("NOTPAY");
        FragmentActivity host = open(R.id.personCenterFreeCheck);
        list(host, 0, RV, 1);
        double rate = countdownPerSecondOnceTheViewIsBack(host, RV);
        assertTrue(String.valueOf(rate), rate > 0.5 && rate < 1.5);
    }

    @Test
    public void aRecycledRowShowsOnlyTheButtonsAndNextStateOfItsNewOrder() {
        order("NOTPAY");
        order("CUSTOMERSEND");
        order("STATIONSEND");
        order("FINISH");
        // A second FINISH order with a comment, so the paid list holds both the commented and
        // uncommented finished states.
        order("FINISH").put("comment", new JSONObject());
        FragmentActivity host = open(R.id.personCenterFreeCheck);
        RecyclerView unpaid = list(host, 0, RV, 1);
        // The paid tab has four orders; index 0 is the last created and the rest go back in
        // creation order, ending with CUSTOMERSEND at index 3.
        RecyclerView paid = list(host, 1, RV, 4);
        // One holder bound in turn to orders of other states, as scrolling reuses it.
        RecyclerView.ViewHolder vh = unpaid.getAdapter().onCreateViewHolder(unpaid, 0);
        unpaid.getAdapter().onBindViewHolder(vh, 0);
        assertTrue(visibleTexts(vh.itemView).containsAll(Arrays.asList("取消订单", "继续支付")));
        paid.getAdapter().onBindViewHolder(vh, 0);
        assertTrue(visibleTexts(vh.itemView).containsAll(Arrays.asList("已完成", "已评价", "快递信息")));
        paid.getAdapter().onBindViewHolder(vh, 1);
        assertTrue(visibleTexts(vh.itemView).contains("去评价"));
        // The comment button of an uncommented finished order is drawn orange.
        assertEquals(host.getResources().getColor(R.color.colorOrange),
                ((TextView) vh.itemView.findViewById(R.id.personCenterOrderFreeCheckComment)).getCurrentTextColor());
        paid.getAdapter().onBindViewHolder(vh, 2);
        assertTrue(visibleTexts(vh.itemView).containsAll(Arrays.asList("寄回资料", "待客户接收资料", "确认收到")));
        paid.getAdapter().onBindViewHolder(vh, 3);
        List<String> sent = visibleTexts(vh.itemView);
        assertTrue(sent.containsAll(Arrays.asList("寄出资料", "快递信息")));
        // After binding the CUSTOMERSEND order, the receive, comment, cancel and pay buttons left
        // by earlier binds must all be hidden.
        assertFalse(sent.toString(), sent.contains("待客户接收资料") || sent.contains("确认收到") || sent.contains("去评价")
                || sent.contains("取消订单") || sent.contains("继续支付"));
    }
}
