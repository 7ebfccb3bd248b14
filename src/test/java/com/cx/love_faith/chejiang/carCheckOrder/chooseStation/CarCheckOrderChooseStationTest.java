/*
 * Follows a booking that starts from the person centre's car list instead of the station list,
 * then switches the station list to another area before booking. MainActivity is set up first, and
 * the test waits until the static LocationParam.areaName is set. The test then checks that the
 * service screen opens for the newly chosen station, with the car carried in carInfo and that
 * station's own check price shown.
 */
package com.cx.love_faith.chejiang.carCheckOrder.chooseStation;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cx.love_faith.chejiang.BackendTest;
import com.cx.love_faith.chejiang.MainActivity;
import com.cx.love_faith.chejiang.R;
import com.cx.love_faith.chejiang.carCheckOrder.chooseService.CarCheckOrderService;
import com.cx.love_faith.chejiang.personCenter.myCar.PersonCenterMyCar;
import com.cx.love_faith.chejiang.tool.CxGpsTool.LocationParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static com.cx.love_faith.chejiang.TestSupport.addCar;
import static com.cx.love_faith.chejiang.TestSupport.follow;
import static com.cx.love_faith.chejiang.TestSupport.logIn;
import static com.cx.love_faith.chejiang.TestSupport.row;
import static com.cx.love_faith.chejiang.TestSupport.rowTexts;
import static com.cx.love_faith.chejiang.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CarCheckOrderChooseStationTest extends BackendTest {

    @Test
    public void carFromThePersonCentreBookedAtAStationOfAnotherArea() {
        JSONObject user = logIn(backend, "13800000008", "secret8");
        JSONObject car = addCar(backend, user, "T001", "京F 40001", "YES", "2016-05-20");
        Robolectric.buildActivity(MainActivity.class).setup();
        // areaName is static, so the value stays set for the screens opened afterwards.
        waitUntil(() -> LocationParam.areaName != null);

        ActivityController<PersonCenterMyCar> myCars = Robolectric.buildActivity(PersonCenterMyCar.class).setup();
        RecyclerView cars = (RecyclerView) myCars.get().findViewById(R.id.personCenterMyCarRV);
        waitUntil(() -> cars.getAdapter() != null);
        // orderToCheckCar on the car's row opens the station list with this car already chosen.
        row(cars, 0).findViewById(R.id.orderToCheckCar).performClick();
        ActivityController<Activity> stations = follow(myCars.get());
        RecyclerView list = (RecyclerView) stations.get().findViewById(R.id.carCheckOrderRecyclerView);
        waitUntil(() -> rowTexts(list, 0).contains("东城检测站"));

        // The location tab opens the area window; 朝阳区 is picked and confirmed.
        stations.get().findViewById(R.id.carCheckOrderLocation).performClick();
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(window.isShowing());
        RecyclerView areas = (RecyclerView) window.getContentView().findViewById(R.id.windowLocationCarCheckOrderIndexRVArea);
        // Four areas are expected; the third is picked, and the dialog that follows confirms it.
        waitUntil(() -> areas.getAdapter() != null && areas.getChildCount() == 4);
        areas.getChildAt(2).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // The list reloads for the new area, so its first row changes to a station there.
        waitUntil(() -> rowTexts(list, 0).contains("朝阳安华"));
        assertEquals("朝阳区", ((TextView) stations.get().findViewById(R.id.carCheckOrderLocationText)).getText().toString());

        // Because the car came with the station list, goToOrder opens the service screen directly
        // instead of the car list.
        row(list, 0).findViewById(R.id.goToOrder).performClick();
        ActivityController<Activity> service = follow(stations.get());
        assertEquals(CarCheckOrderService.class, service.get().getClass());
        // stationKey ST002 and the car's pvID in carInfo show the chosen station and car reached
        // the service screen; its check price is 160, not ST001's 150.
        assertEquals("ST002", service.get().getIntent().getStringExtra("stationKey"));
        assertEquals(car.getString("pvID"), JSONObject.parseObject(service.get().getIntent().getStringExtra("carInfo")).getString("pvID"));
        assertEquals("160元", ((TextView) service.get().findViewById(R.id.carCheckOrderServiceCheckPrice)).getText().toString());
    }
}
