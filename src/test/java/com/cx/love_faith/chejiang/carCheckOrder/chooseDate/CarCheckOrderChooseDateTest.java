/*
 * Tests the service and day-choosing screens of a check booking at station ST001 against the
 * inherited backend. services and servicesIntent open the service screen for a car the way its row
 * in the car list does, and book completes a booking from a chosen day through the confirm screen.
 * The tests cover three cases: a full day blocking a second car, a day without VIP times refusing
 * a VIP booking, and the service screen holding back Approve until its services load while keeping
 * the sale badge right on recycled rows.
 */
package com.cx.love_faith.chejiang.carCheckOrder.chooseDate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cx.love_faith.chejiang.BackendTest;
import com.cx.love_faith.chejiang.R;
import com.cx.love_faith.chejiang.carCheckOrder.chooseService.CarCheckOrderService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.Places;

import static com.cx.love_faith.chejiang.TestSupport.addCar;
import static com.cx.love_faith.chejiang.TestSupport.follow;
import static com.cx.love_faith.chejiang.TestSupport.logIn;
import static com.cx.love_faith.chejiang.TestSupport.row;
import static com.cx.love_faith.chejiang.TestSupport.visibleTexts;
import static com.cx.love_faith.chejiang.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CarCheckOrderChooseDateTest extends BackendTest {

    /** The services of 东城检测站 for the car, as its row in the car list opens them. */
    private ActivityController<CarCheckOrderService> services(JSONObject car) {
        // setup() runs the whole lifecycle; waiting for the order price shows the station data
        // arrived, and the check price is then asserted.
        ActivityController<CarCheckOrderService> service = Robolectric.buildActivity(CarCheckOrderService.class, servicesIntent(car)).setup();
        TextView orderPrice = (TextView) service.get().findViewById(R.id.carCheckOrderServiceOrderPrice);
        waitUntil(() -> orderPrice.getText().toString().equals("10元"));
        assertEquals("150元", ((TextView) service.get().findViewById(R.id.carCheckOrderServiceCheckPrice)).getText().toString());
        return service;
    }

    private Intent servicesIntent(JSONObject car) {
        return new Intent().putExtra("fromActivity", "carCheck").putExtra("fromType", "smallCar")
                .putExtra("stationKey", "ST001").putExtra("stationName", "北京市东城区机动车检测站")
                .putExtra("stationDetail", Places.stationOut(Places.station(backend, "ST001")).toJSONString())
                .putExtra("carInfo", car.toJSONString());
    }

    /** Picks the day at that row and asks the confirm screen to book it by WeChat Pay. */
    private void book(ActivityController<Activity> date, RecyclerView days, int day) {
        // The day row is clicked first so sure has a chosen day; sure opens the confirm screen,
        // whose submit raises a dialog that the positive button confirms.
        row(days, day).performClick();
        date.get().findViewById(R.id.carCheckOrderChooseDateSure).performClick();
        Activity ensure = follow(date.get()).get();
        ensure.findViewById(R.id.carCheckOrderEnsurePaySubmit).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void vipTimesAndABookedOutDayCannotBeTaken() {
        // A small-car capacity of 1 means one booking fills a day, which the second half of the
        // test relies on.
        Places.station(backend, "ST001").getJSONObject("capacity").put("smallCar", 1);
        JSONObject user = logIn(backend, "13800000007", "secret7");
        JSONObject first = addCar(backend, user, "T001", "京E 30001", "YES", "2016-05-20");
        JSONObject second = addCar(backend, user, "T003", "京E 30002", "YES", "2016-05-20");

        // The first car takes the VIP check on the first open day, 10:00-11:00.
        ActivityController<CarCheckOrderService> service = services(first);
        RecyclerView list = (RecyclerView) service.get().findViewById(R.id.carCheckOrderServiceRV);
        // Three services are expected; row 0 is clicked to pick it before Approve.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        row(list, 0).performClick();
        service.get().findViewById(R.id.carCheckOrderServiceApprove).performClick();
        ActivityController<Activity> date = follow(service.get());
        date.get().findViewById(R.id.carCheckOrderChooseDateSure).performClick();
        // Sure before any day is picked only toasts a request for a date.
        assertEquals("请选择车检日期！", ShadowToast.getTextOfLatestToast());
        RecyclerView days = (RecyclerView) date.get().findViewById(R.id.carCheckOrderChooseDateRV);
        waitUntil(() -> days.getAdapter() != null);
        JSONArray ja = ((CarCheckOrderChooseDateRVAdapter) days.getAdapter()).getJa();
        assertEquals(7, ja.size());
        // The first day may be closed, so open is 0 when it can be chosen and 1 otherwise; the
        // test assumes the second day is open when the first is not.
        int open = ja.getJSONObject(0).getBooleanValue("canChoose") ? 0 : 1;
        ((Spinner) row(days, open).findViewById(R.id.carCheckOrderChooseDateVipTime)).setSelection(1);
        book(date, days, open);
        waitUntil(() -> backend.orders.size() == 1);
        JSONObject order = backend.orders.values().iterator().next();
        // The order's appointment date equals the date of the picked row in ja.
        assertEquals(ja.getJSONObject(open).getString("date"), order.getString("BASE_APPOINTMENT_DATE"));
        assertEquals("10:00-11:00", order.getString("BASE_VIP_APPOINTMENT_TIME"));

        // For the second car that day is full now; taking it is refused.
        ActivityController<CarCheckOrderService> service2 = services(second);
        RecyclerView list2 = (RecyclerView) service2.get().findViewById(R.id.carCheckOrderServiceRV);
        waitUntil(() -> list2.getAdapter() != null);
        service2.get().findViewById(R.id.carCheckOrderServiceApprove).performClick();
        ActivityController<Activity> again = follow(service2.get());
        RecyclerView days2 = (RecyclerView) again.get().findViewById(R.id.carCheckOrderChooseDateRV);
        waitUntil(() -> days2.getAdapter() != null);
        // The same row on the second car's list shows 1/1 and canChoose false, because the
        // capacity of 1 is used up.
        List<String> full = visibleTexts(row(days2, open));
        assertTrue(full.contains("1/1"));
        assertFalse(((CarCheckOrderChooseDateRVAdapter) days2.getAdapter()).getJa().getJSONObject(open).getBooleanValue("canChoose"));
        // Tapping the full day chooses nothing, so the sure button still asks for a day.
        int toasts = ShadowToast.shownToastCount();
        row(days2, open).performClick();
        again.get().findViewById(R.id.carCheckOrderChooseDateSure).performClick();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("请选择车检日期！", ShadowToast.getTextOfLatestToast());
        assertFalse(((CarCheckOrderChooseDateRVAdapter) days2.getAdapter()).getJa().getJSONObject(open).getBooleanValue("choose"));
        assertEquals(1, backend.orders.size());
        // The VIP time row stays hidden because the full day was never chosen.
        assertEquals(View.GONE, row(days2, open).findViewById(R.id.carCheckOrderChooseDateVipTimeLL).getVisibility());
    }

    @Test
    public void aDayWithoutVipTimesIsNotTakenForTheVipCheck() {
        // With an empty vipTimes array the day offers no VIP time, so picking it while the VIP
        // service at row 0 is selected leaves no day chosen.
        Places.station(backend, "ST001").put("vipTimes", new JSONArray());
        JSONObject user = logIn(backend, "13800000007", "secret7");
        JSONObject car = addCar(backend, user, "T001", "京E 30001", "YES", "2016-05-20");
        ActivityController<CarCheckOrderService> service = services(car);
        RecyclerView list = (RecyclerView) service.get().findViewById(R.id.carCheckOrderServiceRV);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        row(list, 0).performClick();
        service.get().findViewById(R.id.carCheckOrderServiceApprove).performClick();
        ActivityController<Activity> date = follow(service.get());
        RecyclerView days = (RecyclerView) date.get().findViewById(R.id.carCheckOrderChooseDateRV);
        waitUntil(() -> days.getAdapter() != null);
        int open = ((CarCheckOrderChooseDateRVAdapter) days.getAdapter()).getJa().getJSONObject(0).getBooleanValue("canChoose") ? 0 : 1;
        row(days, open).performClick();
        date.get().findViewById(R.id.carCheckOrderChooseDateSure).performClick();
        assertEquals("请选择车检日期！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void approveWaitsForTheServicesWhoseRecycledRowsShowTheirSale() {
        JSONObject user = logIn(backend, "13800000007", "secret7");
        JSONObject car = addCar(backend, user, "T001", "京E 30001", "YES", "2016-05-20");
        // Approve is tapped as soon as the screen is created, before the services have come.
        ActivityController<CarCheckOrderService> service = Robolectric.buildActivity(CarCheckOrderService.class, servicesIntent(car)).create();
        service.get().findViewById(R.id.carCheckOrderServiceApprove).performClick();
        // No activity was started, so Approve does nothing while services are missing.
        assertNull(shadowOf(service.get()).peekNextStartedActivity());
        // The remaining lifecycle steps run by hand so loading begins.
        service.start().postCreate(null).resume().visible();

        // The row of 尾气预检 (no sale) rebound to 代办领标 (8 折) shows the sale badge again.
        RecyclerView list = (RecyclerView) service.get().findViewById(R.id.carCheckOrderServiceRV);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        RecyclerView.ViewHolder holder = list.getChildViewHolder(row(list, 1));
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.carCheckOrderServiceSale).getVisibility());
        // Calling onBindViewHolder directly mimics recycling; the badge only turns visible if each
        // bind sets its visibility from the new service.
        list.getAdapter().onBindViewHolder(holder, 2);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.carCheckOrderServiceSale).getVisibility());
        // With services loaded, Approve opens the day screen even though no service row was
        // clicked in this test.
        service.get().findViewById(R.id.carCheckOrderServiceApprove).performClick();
        assertEquals(CarCheckOrderChooseDate.class, follow(service.get()).get().getClass());
    }
}
