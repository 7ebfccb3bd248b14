/*
 * Tests the booking flow for the seal-without-check service under Robolectric. The flow goes from
 * the service screen through car choice, contact details and address to the payment screen, then
 * to the stored order and the unpaid result. setUp logs a user in with two cars; car, the second,
 * is the one each flow orders for. The helpers wait on asynchronous loads, pick an address and an
 * area from their windows, and pay so that exactly one order lands in backend.orders. next and
 * last from BookingTest step through the started screens. One test edits the seeded service list
 * before the screen opens.
 */
package com.cx.love_faith.chejiang.sealWithoutCheck;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Spinner;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cx.love_faith.chejiang.BookingTest;
import com.cx.love_faith.chejiang.R;
import com.cx.love_faith.chejiang.index.IndexTest;
import com.cx.love_faith.chejiang.personCenter.myCar.PersonCenterMyCar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.cx.love_faith.chejiang.TestSupport.text;
import static com.cx.love_faith.chejiang.TestSupport.addCar;
import static com.cx.love_faith.chejiang.TestSupport.dialogWith;
import static com.cx.love_faith.chejiang.TestSupport.follow;
import static com.cx.love_faith.chejiang.TestSupport.logIn;
import static com.cx.love_faith.chejiang.TestSupport.row;
import static com.cx.love_faith.chejiang.TestSupport.runParam;
import static com.cx.love_faith.chejiang.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SealWithoutCheckTest extends BookingTest {

    /**
     * The second car added in setUp; only this one can be chosen, and its pvID must reach the
     * stored order.
     */
    private JSONObject car;

    @Before
    public void setUp() throws Exception {
        JSONObject user = logIn(backend, "13800000041", "secret41");
        addCar(backend, user, "T003", "京C 40001", "YES", "2016-05-20");
        // The date is one year before today, worked out at run time, so it stays relative to
        // whenever the test runs.
        car = addCar(backend, user, "T004", "京C 40002", "NO", java.time.LocalDate.now().minusYears(1).toString());
    }

    /** Waits for the area's service to show on the service screen. */
    private static void service(Activity seal) {
        // Next stays hidden until a service for the area has loaded; in an area without the
        // service it stays GONE.
        waitUntil(() -> seal.findViewById(R.id.sealWithoutCheckNext).getVisibility() == View.VISIBLE);
    }

    /** Picks the contact address of the address window: the first place offered and that street. */
    private static void address(Activity info, String street) {
        info.findViewById(R.id.sealWithoutCheckInfoLLAddress).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The area spinner fills asynchronously; submitting before that would leave no place
        // picked.
        waitUntil(() -> ((Spinner) dialog.findViewById(R.id.cxAddressWindowArea)).getCount() > 0);
        ((EditText) dialog.findViewById(R.id.cxAddressWindowAddress)).setText(street);
        dialog.findViewById(R.id.cxAddressWindowSubmit).performClick();
        // The info screen's address ends with the typed street once the window has been accepted.
        waitUntil(() -> text(info, R.id.sealWithoutCheckInfoAddress).endsWith(street));
    }

    /** Submits with FengShouEPay and waits until the stand-in stored the order. */
    private JSONObject pay(Activity ensure) {
        ensure.findViewById(R.id.sealWithoutCheckEnsurePayWay).findViewById(R.id.cxPayWayFengShouE).performClick();
        ensure.findViewById(R.id.sealWithoutCheckEnsurePaySubmit).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits both for the single stored order and for the next screen to start, so the returned
        // order is the only one in the map.
        waitUntil(() -> backend.orders.size() == 1 && shadowOf(ensure).peekNextStartedActivity() != null);
        return backend.orders.values().iterator().next();
    }

    /** The service screen from the home tab's tile, its service shown. */
    private Activity fromTile() {
        Activity main = IndexTest.home();
        // Clearing the queue left by opening the home screen makes next(main) find the screen
        // started by the tile tap.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        main.findViewById(R.id.indexMJGZ).performClick();
        next(main);
        service(last());
        return last();
    }

    /** Picks 西城区, the second area of the location window. */
    private static void westArea(Activity seal) {
        seal.findViewById(R.id.sealWithoutCheckLocation).performClick();
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView areas = (RecyclerView) window.getContentView().findViewById(R.id.windowLocationCarCheckOrderIndexRVArea);
        // The four area rows load asynchronously; the row at index 1 is then picked and its change
        // is confirmed.
        waitUntil(() -> areas.getAdapter() != null && areas.getChildCount() == 4);
        areas.getChildAt(1).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void homeTileToTheUnpaidResultForTheExemptCarWithItsReturnAddress() {
        Activity seal = fromTile();
        assertEquals("免检车辆代办盖章", text(seal, R.id.sealWithoutCheckServiceName));
        assertEquals("原价:80元", text(seal, R.id.sealWithoutCheckOriginPrice));
        assertEquals("72元", text(seal, R.id.sealWithoutCheckServicePrice));
        seal.findViewById(R.id.sealWithoutCheckCheckDetail).performClick();
        assertEquals(View.VISIBLE, seal.findViewById(R.id.sealWithoutCheckServiceWBContent).getVisibility());
        waitUntil(() -> dialogWith(R.id.windowNoticeSure) != null);
        // The notice window appears on its own after the detail is shown and is closed with its
        // sure button.
        dialogWith(R.id.windowNoticeSure).findViewById(R.id.windowNoticeSure).performClick();

        seal.findViewById(R.id.sealWithoutCheckNext).performClick();
        next(seal);
        RecyclerView cars = (RecyclerView) last().findViewById(R.id.carCheckOrderChooseCarRV);
        waitUntil(() -> cars.getAdapter() != null);
        // Only car, row 1, can be chosen; the first car's button is not clickable.
        assertFalse(row(cars, 0).findViewById(R.id.orderToCheckCar).isClickable());
        row(cars, 1).findViewById(R.id.orderToCheckCar).performClick();
        next(last());

        Activity info = last();
        // The mail address is filled in from the service data before the user types anything.
        assertEquals("北京市东城区安定门外大街28号   王师傅(13800000101)", text(info, R.id.sealWithoutCheckInfoMailAddress));
        info.findViewById(R.id.sealWithoutCheckInfoGoToPay).performClick();
        // Going to pay with no contact address is refused with a toast.
        assertEquals("请填写联系人地址！", ShadowToast.getTextOfLatestToast());
        address(info, "和平里1号");
        ((EditText) info.findViewById(R.id.sealWithoutCheckInfoRemark)).setText("周末寄出");
        info.findViewById(R.id.sealWithoutCheckInfoGoToPay).performClick();
        next(info);

        Activity ensure = last();
        // The total is shown with two decimals, 72.00, while the order stores the fee as "72".
        assertEquals("总计：72.00元", text(ensure, R.id.sealWithoutCheckEnsurePayAllPrice));
        ensure.findViewById(R.id.sealWithoutCheckEnsurePayCheckContract).performClick();
        waitUntil(() -> shadowOf(ensure).peekNextStartedActivity() != null);
        // The contract link opens an article screen, followed here only to read its title.
        assertEquals("免检盖章_支付协议", text(follow(ensure).get(), R.id.newsContentTitle));
        JSONObject order = pay(ensure);
        assertEquals("sealNoCheck", order.getString("type"));
        assertEquals("72", order.getString("BASE_PAYMENT_TOTAL_FEE"));
        assertEquals(car.getString("pvID"), order.getString("pvID"));
        assertEquals("SN001", order.getString("serviceKey"));
        // The stored receive address joins province, city, district and typed street with spaces.
        assertEquals("北京市 市辖区 东城区 和平里1号", order.getString("BASE_RECEIVE_ADDRESS"));
        assertEquals("张三", order.getString("BASE_RECEIVE_NAME"));
        assertEquals("周末寄出", order.getString("BASE_REMARK"));
        // The screen started after payment gets the order summary in its orderInfo extra.
        assertTrue(follow(ensure).get().getIntent().getStringExtra("orderInfo").contains("应付金额：72元"));

        // After the unpaid result closes, the service screen that began the flow is still open.
        unpaidResultCloses(ensure, 1);
        assertFalse(seal.isFinishing());
    }

    @Test
    public void anAreaWithoutTheServiceSaysSoAndTheNoticeCanBeTurnedOff() {
        Activity seal = fromTile();
        waitUntil(() -> dialogWith(R.id.windowNoticeShowMore) != null);
        dialogWith(R.id.windowNoticeShowMore).findViewById(R.id.windowNoticeShowMore).performClick();
        waitUntil(() -> shadowOf(seal).peekNextStartedActivity() != null);
        assertEquals("免检盖章_详细服务说明", text(follow(seal).get(), R.id.newsContentTitle));
        dialogWith(R.id.windowNoticeNotShow).findViewById(R.id.windowNoticeNotShow).performClick();
        // Turning the notice off stores "0" in the run param sealNoCheckNoticeInfo.
        assertEquals("0", runParam("sealNoCheckNoticeInfo"));

        westArea(seal);
        waitUntil(() -> "该区域暂不支持免检盖章服务！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("西城区", text(seal, R.id.sealWithoutCheckLocationText));
        // Without a service in the area, Next is hidden and the no-service frame is shown instead.
        assertEquals(View.GONE, seal.findViewById(R.id.sealWithoutCheckNext).getVisibility());
        assertEquals(View.VISIBLE, seal.findViewById(R.id.flSealWithoutCheckHasNoService).getVisibility());
    }

    @Test
    public void theSalePriceShowsAgainForAnAreaWithADiscount() {
        JSONArray services = backend.seed.getJSONArray("sealNoCheckServices");
        // The clone is taken before service 0 is edited, so the 西城区 copy keeps the seeded prices
        // and shows "72元".
        JSONObject west = (JSONObject) services.getJSONObject(0).clone();
        west.put("key", "SN009");
        west.put("areaName", "西城区");
        services.add(west);
        // Setting BASE_SALE and BASE_SALE_PRICE on the default area's service makes its price
        // frame GONE when the screen opens.
        services.getJSONObject(0).put("BASE_SALE", 10);
        services.getJSONObject(0).put("BASE_SALE_PRICE", 80);
        Activity seal = fromTile();
        assertEquals(View.GONE, seal.findViewById(R.id.flSealWithoutCheckPrice).getVisibility());
        westArea(seal);
        waitUntil(() -> text(seal, R.id.sealWithoutCheckServicePrice).equals("72元"));
        // Switching to the copy without those edits shows the price frame again.
        assertEquals(View.VISIBLE, seal.findViewById(R.id.flSealWithoutCheckPrice).getVisibility());
    }

    @Test
    public void anExemptCarFromThePersonCentreGoesFromTheServiceToItsContactDetails() {
        // The person-centre car list starts the flow with the car already chosen, so the
        // car-choice screen is skipped.
        Activity myCar = Robolectric.buildActivity(PersonCenterMyCar.class).setup().get();
        RecyclerView cars = (RecyclerView) myCar.findViewById(R.id.personCenterMyCarRV);
        waitUntil(() -> cars.getAdapter() != null && cars.getAdapter().getItemCount() == 2);
        row(cars, 1).findViewById(R.id.orderToCheckCar).performClick();
        next(myCar);
        service(last());
        // The guide is shown only when the flow starts from the person centre.
        assertEquals(View.VISIBLE, last().findViewById(R.id.sealWithoutCheckLLGuideFromPersonCenter).getVisibility());
        last().findViewById(R.id.sealWithoutCheckNext).performClick();
        next(last());

        Activity info = last();
        assertEquals(SealWithoutCheckInfo.class, info.getClass());
        assertEquals("京C 40002", text(info, R.id.sealWithoutCheckInfoCarLicence));
        EditText name = (EditText) info.findViewById(R.id.sealWithoutCheckInfoContactName);
        EditText phone = (EditText) info.findViewById(R.id.sealWithoutCheckInfoContactPhone);
        // The name field comes filled in, so it is cleared to reach the empty-name check.
        name.setText("");
        info.findViewById(R.id.sealWithoutCheckInfoGoToPay).performClick();
        assertEquals("请输入联系人姓名！", ShadowToast.getTextOfLatestToast());
        name.setText("赵六");
        // A three-digit phone number fails the phone check, and the full 11-digit number below
        // passes.
        phone.setText("139");
        info.findViewById(R.id.sealWithoutCheckInfoGoToPay).performClick();
        assertEquals("请输入正确的联系人电话！", ShadowToast.getTextOfLatestToast());
        phone.setText("13900000041");
        address(info, "西长安街2号");
        info.findViewById(R.id.sealWithoutCheckInfoGoToPay).performClick();
        // The payment screen is the one that follows the info screen here, since no last() lookup
        // is made.
        JSONObject order = pay(follow(info).get());
        assertEquals(car.getString("pvID"), order.getString("pvID"));
        assertEquals("赵六", order.getString("BASE_RECEIVE_NAME"));
        assertEquals("13900000041", order.getString("BASE_RECEIVE_PHONE"));
    }
}
