/*
 * Drives the big-car booking flow under Robolectric against the backend inherited from
 * BookingTest, then checks the orders that backend stored. The flow runs through the station list,
 * car choice, service price, day choice and order confirmation. setUp logs one user in and adds
 * three cars before every test, and the car rows the tests tap by position depend on that order.
 * The private helpers are meant to be chained: stations() opens the list, goToOrder() moves on
 * from it, pick() fills the car choice, priceAndDay() reaches the confirmation screen and pay()
 * submits. Each helper works on the screen the previous step left on top, read through last().
 */
package com.cx.love_faith.chejiang.bigCar;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cx.love_faith.chejiang.BookingTest;
import com.cx.love_faith.chejiang.R;
import com.cx.love_faith.chejiang.bigCar.chooseDate.BigCarChooseDateRVAdapter;
import com.cx.love_faith.chejiang.index.IndexTest;
import com.cx.love_faith.chejiang.news.NewsContent;
import com.cx.love_faith.chejiang.personCenter.myCar.PersonCenterMyCar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import backend.Backend;

import static com.cx.love_faith.chejiang.TestSupport.text;
import static com.cx.love_faith.chejiang.TestSupport.addCar;
import static com.cx.love_faith.chejiang.TestSupport.dialogWith;
import static com.cx.love_faith.chejiang.TestSupport.follow;
import static com.cx.love_faith.chejiang.TestSupport.logIn;
import static com.cx.love_faith.chejiang.TestSupport.returnResult;
import static com.cx.love_faith.chejiang.TestSupport.row;
import static com.cx.love_faith.chejiang.TestSupport.runParam;
import static com.cx.love_faith.chejiang.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BigCarTest extends BookingTest {

    /**
     * Cars returned by addCar in setUp; their pvID values are compared with the pvID stored on
     * each booked order.
     */
    private JSONObject tractor;
    private JSONObject trailer;

    @Before
    public void setUp() throws Exception {
        // The first car takes row 0 of the car lists, which puts the tractor at row 1 and the
        // trailer at row 2, the positions the tests tap.
        JSONObject user = logIn(backend, "13800000021", "secret21");
        addCar(backend, user, "T001", "京A 10001", "NO", "2016-05-20");
        tractor = addCar(backend, user, "T005", "京A 80001", "YES", "2015-03-01");
        trailer = addCar(backend, user, "T006", "京A 8001挂", "YES", "2015-03-01");
    }

    /** The big-car station list from the home tab's tile, its notice shown. */
    private Activity stations() {
        Activity main = IndexTest.home();
        // Started activities already recorded on the application are cleared, so the one the tile
        // tap starts is the only one pending for next(main).
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        main.findViewById(R.id.indexDCYY).performClick();
        next(main);
        RecyclerView rv = (RecyclerView) last().findViewById(R.id.bigCarRecyclerView);
        // Returns only once the list holds exactly one station and the notice dialog is showing,
        // so callers can tap row 0 and also use or dismiss the notice.
        waitUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 1 && dialogWith(R.id.windowNoticeSure) != null);
        return last();
    }

    /** Taps the station's "去预约" on the list. */
    private void goToOrder(Activity list) {
        // Row 0 is the only station, because stations() waits for a count of one.
        row((RecyclerView) list.findViewById(R.id.bigCarRecyclerView), 0).findViewById(R.id.goToOrder).performClick();
        next(list);
    }

    /** Adds the car at that row of the car list to the car choice screen. */
    private void pick(Activity choose, int position) {
        choose.findViewById(R.id.bigCarChooseCarAddCar).performClick();
        ActivityController<Activity> cars = follow(choose);
        RecyclerView rv = (RecyclerView) cars.get().findViewById(R.id.carCheckOrderChooseCarRV);
        waitUntil(() -> rv.getAdapter() != null);
        row(rv, position).findViewById(R.id.orderToCheckCar).performClick();
        // The result is handed back to the choice screen only when the tap made the car list
        // finish; a tap that leaves the list open passes nothing back.
        if (cars.get().isFinishing()) {
            returnResult(choose, cars.get());
        }
    }

    /** From the price screen: waits for the platform price, takes the first free day. */
    private Activity priceAndDay() {
        // Approve is tapped only after the platform price of 20 has arrived;
        // approveWaitsForThePlatformPrice shows that approve does nothing before then.
        waitUntil(() -> text(last(), R.id.bigCarChooseServiceTailCarOrderPrice).equals("20元"));
        last().findViewById(R.id.bigCarChooseServiceApprove).performClick();
        next(last());
        RecyclerView days = (RecyclerView) last().findViewById(R.id.bigCarChooseDateRV);
        waitUntil(() -> days.getAdapter() != null);
        // Confirming before any day is tapped must be refused with a toast, and this is checked on
        // every pass through this helper.
        last().findViewById(R.id.homeServiceChooseDateSure).performClick();
        assertEquals("请选择车检日期！", ShadowToast.getTextOfLatestToast());
        JSONArray ja = ((BigCarChooseDateRVAdapter) days.getAdapter()).getJa();
        // The same index from firstFreeDay is used for the row tap and for the expected date text,
        // so both refer to one day.
        int day = firstFreeDay(ja);
        row(days, day).performClick();
        assertEquals("时间：" + ja.getJSONObject(day).getString("date"), text(last(), R.id.bigCarChooseDateShow));
        last().findViewById(R.id.homeServiceChooseDateSure).performClick();
        // The second confirm opens the confirmation screen, which is returned.
        next(last());
        return last();
    }

    /** Submits with FengShouEPay and waits for the stand-in to store n orders. */
    private void pay(Activity ensure, int n) {
        // The pay-way button is looked up inside the pay-way container, and submit is then
        // confirmed on the positive button of the latest alert dialog.
        ensure.findViewById(R.id.bigCarEnsureOrderPayWay).findViewById(R.id.cxPayWayFengShouE).performClick();
        ensure.findViewById(R.id.bigCarEnsureOrderSubmit).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Done once the backend holds exactly n orders and the screen has started a following
        // activity: n is 2 for a tractor-and-trailer booking and 1 for a single car.
        waitUntil(() -> backend.orders.size() == n && shadowOf(ensure).peekNextStartedActivity() != null);
    }

    @Test
    public void tractorAndTrailerFromTheHomeTileAreBookedTogetherAndTheUnpaidResultClosesTheBooking() {
        Activity list = stations();
        dialogWith(R.id.windowNoticeSure).findViewById(R.id.windowNoticeSure).performClick();
        goToOrder(list);
        // Row 1 is the tractor and row 2 the trailer, as the plates asserted next confirm.
        pick(last(), 1);
        pick(last(), 2);
        assertEquals("京A 80001", text(last(), R.id.bigCarChooseCarHeadCarLicence));
        assertEquals("京A 8001挂", text(last(), R.id.bigCarChooseCarTailCarLicence));
        last().findViewById(R.id.bigCarChooseCarNextStep).performClick();
        next(last());
        // Per-car prices are 320 for the tractor and 200 for the trailer.
        assertEquals("320元", text(last(), R.id.bigCarChooseServiceHeadCarPrice));
        assertEquals("200元", text(last(), R.id.bigCarChooseServiceTailCarPrice));

        Activity ensure = priceAndDay();
        String date = text(ensure, R.id.bigCarEnsureOrderDate);
        // The 20 platform price is shown apart from the cars' 320 + 200 = 520, and the total is 20
        // + 520 = 540.
        assertEquals("20元+520.00元", text(ensure, R.id.bigCarEnsureOrderPrice));
        assertEquals("费用总计：540.00元", text(ensure, R.id.bigCarEnsureOrderAllPrice));
        pay(ensure, 2);
        // The first order the iterator yields must be the tractor's, and its BASE_LINK_KEY is used
        // as the key of the trailer's order, so the two stored orders must be linked this way.
        JSONObject head = backend.orders.values().iterator().next();
        JSONObject tail = backend.orders.get(head.getString("BASE_LINK_KEY"));
        assertEquals(tractor.getString("pvID"), head.getString("pvID"));
        assertEquals(trailer.getString("pvID"), tail.getString("pvID"));
        assertEquals(date, tail.getString("BASE_APPOINTMENT_DATE"));
        // The trailer's order carries the chosen day, the single station and the owner name the
        // screen started with.
        assertEquals("ST001", tail.getString("stationKey"));
        assertEquals("张三", tail.getString("BASE_OWNER_NAME"));
        Activity page = follow(ensure).get();
        // The page started after payment gets the order summary in its orderInfo extra, and the
        // amount due there is the 540 total.
        assertTrue(page.getIntent().getStringExtra("orderInfo").contains("应付金额：540元"));

        // After the unpaid result is handled, the station list opened at the start must remain, so
        // only the booking screens close.
        unpaidResultCloses(ensure, 1);
        assertFalse(list.isFinishing());
    }

    @Test
    public void carChoiceDayAndOwnerRulesThenOneCarAloneIsBookedAtItsOwnPrice() {
        Activity list = stations();
        goToOrder(list);
        Activity choose = last();
        // With no car chosen, next step is refused with a toast.
        choose.findViewById(R.id.bigCarChooseCarNextStep).performClick();
        assertEquals("请至少选择一辆牵引车或者挂车！", ShadowToast.getTextOfLatestToast());
        pick(choose, 1);
        pick(choose, 2);
        // Picking row 1 a second time tries to add a second tractor, which is refused with a
        // toast.
        pick(choose, 1);
        assertEquals("您已经选择了一辆牵引车！", ShadowToast.getTextOfLatestToast());
        // Removing the tractor by a long press leaves the trailer alone.
        choose.findViewById(R.id.bigCarChooseCarLLHeadCar).performLongClick();
        // The long press asks for confirmation, and its positive button removes the car. The main
        // looper is idled so the visibility change has been applied before it is checked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, choose.findViewById(R.id.bigCarChooseCarLLHeadCar).getVisibility());
        choose.findViewById(R.id.bigCarChooseCarNextStep).performClick();
        next(choose);
        // With only the trailer left, the price screen hides the tractor's price row.
        assertEquals(View.GONE, last().findViewById(R.id.bigCarChooseServiceLLHeadCarPrice).getVisibility());

        Activity ensure = priceAndDay();
        EditText name = (EditText) ensure.findViewById(R.id.bigCarEnsureOrderMasterName);
        EditText phone = (EditText) ensure.findViewById(R.id.bigCarEnsureOrderMasterPhone);
        // An empty owner name, and then a seven-digit phone, each stop submit with their own toast
        // before valid values are entered.
        name.setText("");
        ensure.findViewById(R.id.bigCarEnsureOrderSubmit).performClick();
        assertEquals("请输入车主姓名！", ShadowToast.getTextOfLatestToast());
        name.setText("李四");
        phone.setText("1380000");
        ensure.findViewById(R.id.bigCarEnsureOrderSubmit).performClick();
        assertEquals("请输入正确的手机号！", ShadowToast.getTextOfLatestToast());
        phone.setText("13900000021");
        // The trailer alone costs 200 plus the 20 platform price, which gives 220.
        assertEquals("费用总计：220.00元", text(ensure, R.id.bigCarEnsureOrderAllPrice));
        pay(ensure, 1);
        JSONObject order = backend.orders.values().iterator().next();
        assertEquals(trailer.getString("pvID"), order.getString("pvID"));
        // The stored fee is the total written without decimals, and the owner fields hold the
        // edited values.
        assertEquals("220", order.getString("BASE_PAYMENT_TOTAL_FEE"));
        assertEquals("李四", order.getString("BASE_OWNER_NAME"));
        assertEquals("13900000021", order.getString("BASE_OWNER_NUMBER"));
    }

    @Test
    public void noticeShowsMoreAndStaysAwayOnceNotWanted() {
        Activity list = stations();
        // Show more opens a news page titled as the detailed service notes. The notice dialog must
        // still be up afterwards, because its other button is used right after.
        dialogWith(R.id.windowNoticeShowMore).findViewById(R.id.windowNoticeShowMore).performClick();
        waitUntil(() -> shadowOf(list).peekNextStartedActivity() != null);
        Activity more = follow(list).get();
        assertEquals(NewsContent.class, more.getClass());
        assertEquals("大车预约_详细服务说明", text(more, R.id.newsContentTitle));
        dialogWith(R.id.windowNoticeNotShow).findViewById(R.id.windowNoticeNotShow).performClick();
        // Not show writes bigCarNoticeInfo = 0 to the run parameters and closes the dialog.
        assertEquals("0", runParam("bigCarNoticeInfo"));
        assertNull(dialogWith(R.id.windowNoticeNotShow));

        // A fresh station list built directly must not show the notice once its data has loaded.
        Activity again = Robolectric.buildActivity(BigCar.class).setup().get();
        RecyclerView rv = (RecyclerView) again.findViewById(R.id.bigCarRecyclerView);
        waitUntil(() -> rv.getAdapter() != null);
        assertNull(dialogWith(R.id.windowNoticeNotShow));
    }

    @Test
    public void aTrailerFromThePersonCentreGoesStraightFromTheStationToItsPrice() {
        // Starting from the person-centre list with its three cars, the trailer at row 2 is booked
        // without passing through the car choice screen.
        Activity myCar = Robolectric.buildActivity(PersonCenterMyCar.class).setup().get();
        RecyclerView cars = (RecyclerView) myCar.findViewById(R.id.personCenterMyCarRV);
        waitUntil(() -> cars.getAdapter() != null && cars.getAdapter().getItemCount() == 3);
        row(cars, 2).findViewById(R.id.orderToCheckCar).performClick();
        next(myCar);
        assertEquals(BigCar.class, last().getClass());
        RecyclerView rv = (RecyclerView) last().findViewById(R.id.bigCarRecyclerView);
        waitUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 1);
        // From the station row the flow goes straight to the price screen, which shows only the
        // trailer's price row.
        goToOrder(last());
        assertEquals(BigCarChooseService.class, last().getClass());
        assertEquals(View.VISIBLE, last().findViewById(R.id.bigCarChooseServiceLLTailCarPrice).getVisibility());
        assertEquals(View.GONE, last().findViewById(R.id.bigCarChooseServiceLLHeadCarPrice).getVisibility());
        Activity ensure = priceAndDay();
        assertEquals("京A 8001挂", text(ensure, R.id.bigCarEnsureOrderTailCarLicence));
        pay(ensure, 1);
        assertEquals(trailer.getString("pvID"), backend.orders.values().iterator().next().getString("pvID"));
    }

    @Test
    public void approveWaitsForThePlatformPriceAndAPulledDayListForgetsThePickedDay() throws Exception {
        // The platform price is held back until approve has been tapped once.
        CountDownLatch priced = new CountDownLatch(1);
        // Each call to this route blocks on the latch for at most 10 seconds, so the price reaches
        // the screen only after the countDown below.
        backend.route("phoneGetPlatformPrice.do", r -> {
            priced.await(10, TimeUnit.SECONDS);
            return Backend.ok(backend.seed.getJSONObject("platformPrice"));
        });
        Activity list = stations();
        goToOrder(list);
        pick(last(), 2);
        last().findViewById(R.id.bigCarChooseCarNextStep).performClick();
        next(last());
        Activity service = last();
        // Approve tapped while the price is still held back must start nothing.
        service.findViewById(R.id.bigCarChooseServiceApprove).performClick();
        assertNull(shadowOf(service).peekNextStartedActivity());
        priced.countDown();
        waitUntil(() -> text(service, R.id.bigCarChooseServiceTailCarOrderPrice).equals("20元"));
        // Once the 20 price is shown, the same tap opens the date screen.
        service.findViewById(R.id.bigCarChooseServiceApprove).performClick();
        next(service);

        Activity date = last();
        RecyclerView days = (RecyclerView) date.findViewById(R.id.bigCarChooseDateRV);
        waitUntil(() -> days.getAdapter() != null);
        // The current adapter is kept so the wait below can tell when the pull has installed a new
        // one.
        RecyclerView.Adapter before = days.getAdapter();
        row(days, firstFreeDay(((BigCarChooseDateRVAdapter) before).getJa())).performClick();
        // Pulling the swipe layout reloads the days. The new list must drop the tapped day, reset
        // the prompt text and refuse confirm with a toast, starting nothing.
        IndexTest.pull((SwipeRefreshLayout) date.findViewById(R.id.bigCarChooseDateSwipe));
        waitUntil(() -> days.getAdapter() != before);
        assertEquals("请选择一个日期", text(date, R.id.bigCarChooseDateShow));
        date.findViewById(R.id.homeServiceChooseDateSure).performClick();
        assertEquals("请选择车检日期！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(date).peekNextStartedActivity());
    }

    @Test
    public void aTractorFromThePersonCentreAfterALeftTrailerIsPricedAlone() {
        Activity myCar = Robolectric.buildActivity(PersonCenterMyCar.class).setup().get();
        RecyclerView cars = (RecyclerView) myCar.findViewById(R.id.personCenterMyCarRV);
        waitUntil(() -> cars.getAdapter() != null && cars.getAdapter().getItemCount() == 3);
        // The trailer's station list is opened and left by its back button; then the tractor.
        row(cars, 2).findViewById(R.id.orderToCheckCar).performClick();
        next(myCar);
        // The back button leaves the trailer's station list and returns to the person centre,
        // where the tractor at row 1 is tapped next.
        last().findViewById(R.id.btnBackToIndex).performClick();
        row(cars, 1).findViewById(R.id.orderToCheckCar).performClick();
        next(myCar);
        RecyclerView rv = (RecyclerView) last().findViewById(R.id.bigCarRecyclerView);
        waitUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 1);
        goToOrder(last());
        // The price screen shows only the tractor's row, so the trailer from the station list that
        // was left is not carried over.
        assertEquals(View.VISIBLE, last().findViewById(R.id.bigCarChooseServiceLLHeadCarPrice).getVisibility());
        assertEquals(View.GONE, last().findViewById(R.id.bigCarChooseServiceLLTailCarPrice).getVisibility());
    }
}
