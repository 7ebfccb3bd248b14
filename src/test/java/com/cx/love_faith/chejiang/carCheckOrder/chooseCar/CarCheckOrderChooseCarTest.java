/*
 * Checks under Robolectric which cars the small-car check's car list lets a user book. A logged-in
 * user gets three cars, and the rows are read in the order they were added. The tractor and the
 * exempt car must show as not bookable, with unclickable buttons, while the online-check car can
 * be tapped. That tap must start the service screen for a result, passing the car as JSON together
 * with the station key.
 */
package com.cx.love_faith.chejiang.carCheckOrder.chooseCar;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.cx.love_faith.chejiang.BackendTest;
import com.cx.love_faith.chejiang.R;
import com.cx.love_faith.chejiang.carCheckOrder.chooseCar.addCar.CarCheckOrderChooseCarAddCarTest;
import com.cx.love_faith.chejiang.carCheckOrder.chooseService.CarCheckOrderService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static com.cx.love_faith.chejiang.TestSupport.addCar;
import static com.cx.love_faith.chejiang.TestSupport.logIn;
import static com.cx.love_faith.chejiang.TestSupport.row;
import static com.cx.love_faith.chejiang.TestSupport.visibleTexts;
import static com.cx.love_faith.chejiang.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CarCheckOrderChooseCarTest extends BackendTest {

    @Test
    public void onlyCarsThatGoOnlineForASmallCarCheckCanBePicked() {
        JSONObject user = logIn(backend, "13800000003", "secret3");
        addCar(backend, user, "T005", "京C 10001", "YES", "2012-06-01");
        addCar(backend, user, "T002", "京C 10002", "NO", "2024-06-01");
        // Only this car is kept, to compare its pvID with the one sent to the service screen.
        JSONObject car = addCar(backend, user, "T001", "京C 10003", "YES", "2024-06-01");

        // carList() opens the car list through another test class, and the three rows are awaited
        // before they are read.
        ActivityController<CarCheckOrderChooseCar> list = CarCheckOrderChooseCarAddCarTest.carList();
        RecyclerView cars = (RecyclerView) list.get().findViewById(R.id.carCheckOrderChooseCarRV);
        waitUntil(() -> cars.getAdapter() != null && cars.getAdapter().getItemCount() == 3);
        List<String> truck = visibleTexts(row(cars, 0));
        assertTrue(truck.contains("重型牵引车") && truck.contains("不可车检"));
        assertFalse(row(cars, 0).findViewById(R.id.orderToCheckCar).isClickable());
        List<String> exempt = visibleTexts(row(cars, 1));
        assertTrue(exempt.contains("免检盖章") && exempt.contains("不可车检"));
        assertFalse(row(cars, 1).findViewById(R.id.orderToCheckCar).isClickable());
        List<String> online = visibleTexts(row(cars, 2));
        assertTrue(online.contains("上线检测") && online.contains("预约车检"));

        row(cars, 2).findViewById(R.id.orderToCheckCar).performClick();
        // The service screen is started for a result. Its carInfo extra is parsed as JSON to
        // compare pvID, and ST001 is the station key passed along with it.
        Intent next = shadowOf(list.get()).getNextStartedActivityForResult().intent;
        assertEquals(CarCheckOrderService.class.getName(), next.getComponent().getClassName());
        assertEquals(car.getString("pvID"), JSONObject.parseObject(next.getStringExtra("carInfo")).getString("pvID"));
        assertEquals("ST001", next.getStringExtra("stationKey"));
    }
}
