/*
 * Tests the my-car list and a car's check-record screen against cars and orders placed directly in
 * the backend. car() and record() build backend entries with the fields these screens read. Only
 * the logged-in account's cars are listed. Each row's booking button starts a flow chosen by check
 * type and state, and a car's record list shows pass and fail results. The h1000dp qualifier makes
 * the screen 1000dp high, leaving room for the three rows the test waits to see as children.
 */
package com.cx.love_faith.chejiang.personCenter.myCar;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.cx.love_faith.chejiang.BackendTest;
import com.cx.love_faith.chejiang.R;
import com.cx.love_faith.chejiang.bigCar.BigCar;
import com.cx.love_faith.chejiang.carCheckOrder.chooseStation.CarCheckOrderChooseStation;
import com.cx.love_faith.chejiang.sealWithoutCheck.SealWithoutCheck;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import backend.Accounts;

import static com.cx.love_faith.chejiang.TestSupport.follow;
import static com.cx.love_faith.chejiang.TestSupport.logIn;
import static com.cx.love_faith.chejiang.TestSupport.visibleTexts;
import static com.cx.love_faith.chejiang.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class PersonCenterMyCarTest extends BackendTest {

    /**
     * Key of the account logged in by setUp; record() always uses it as the order's owner.
     */
    private String userKey;

    @Before
    public void setUp() throws Exception {
        userKey = logIn(backend, "13800000001", "secret1").getString("key");
    }

    /**
     * carInspectionType follows checkType: smallCar gets one label and any other value gets the
     * other. All cars share the same owner details and an image URL on the backend. Cars are keyed
     * by pvID, so a repeated pvID replaces the earlier car.
     */
    private void car(String owner, String pvID, String licence, String state, String checkType, String inspectionId) {
        JSONObject car = new JSONObject();
        car.put("userKey", owner);
        car.put("pvID", pvID);
        car.put("image", backend.url() + "files/car.png");
        car.put("vehicleLicense", licence);
        car.put("inspectionState", state);
        car.put("checkType", checkType);
        car.put("carInspectionId", inspectionId);
        car.put("carInspectionType", checkType.equals("smallCar") ? "小型汽车" : "重型牵引车");
        car.put("masterName", "王小明");
        car.put("masterPhone", "13800000001");
        car.put("carType", "大众 朗逸");
        car.put("oilType", "gasoline");
        backend.cars.put(pvID, car);
    }

    /**
     * The result is stored as given, so passing null leaves BASE_INSPECTION_RESULT without a
     * value. Orders are keyed by key, and every order is placed under the logged-in account.
     */
    private void record(String key, String pvID, String result, String date) {
        JSONObject order = new JSONObject();
        order.put("key", key);
        order.put("userKey", userKey);
        order.put("pvID", pvID);
        order.put("BASE_CREATE_TIME", "2018-05-01 09:00");
        order.put("BASE_INSPECTION_RESULT", result);
        order.put("BASE_APPOINTMENT_DATE", date);
        order.put("BASE_APPOINTMENT_TIME", "09:00-10:00");
        order.put("DATA_STATION_NAME", "杭州西湖机动车检测站");
        backend.orders.put(key, order);
    }

    /**
     * findViewHolderForAdapterPosition returns null for a row that is not laid out, which would
     * make this throw. It is therefore called only after the child count has been awaited.
     */
    private static View row(RecyclerView rv, int position) {
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void carsShowTheirStateBookByTypeAndListTheirCheckRecords() {
        car(userKey, "PV1", "浙A 10001", "ONLINE", "smallCar", "15");
        car(userKey, "PV2", "浙A 10002", "ONLINE", "bigCar", "4");
        car(userKey, "PV3", "浙A 10003", "SEAL", "smallCar", "15");
        // PV4 belongs to a second account and must not be listed, which is why the wait below
        // expects 3 rows.
        car(Accounts.createUser(backend, "13900000002", "other1").getString("key"), "PV4", "浙A 10004", "ONLINE", "smallCar", "15");
        record("O1", "PV1", "pass", "2018-05-03");
        record("O2", "PV1", "notPass", "2018-04-03");
        record("O3", "PV2", "pass", "2018-04-05");

        Activity myCar = Robolectric.buildActivity(PersonCenterMyCar.class).setup().get();
        RecyclerView rv = (RecyclerView) myCar.findViewById(R.id.personCenterMyCarRV);
        waitUntil(() -> rv.getAdapter() != null && rv.getChildCount() == 3);
        // For an ONLINE car, the first two visible texts of a row are the licence and then the
        // online-check label.
        assertEquals(Arrays.asList("浙A 10001", "上线检测"), visibleTexts(row(rv, 0)).subList(0, 2));
        assertTrue(visibleTexts(row(rv, 2)).containsAll(Arrays.asList("浙A 10003", "免检盖章")));

        // Expected flow per row: PV1 (smallCar, ONLINE) goes to station choice, PV2 (bigCar) to
        // BigCar, and PV3 (SEAL) to SealWithoutCheck. The carInfo extra must carry the row's pvID,
        // built as "PV" plus i + 1.
        Class<?>[] flows = {CarCheckOrderChooseStation.class, BigCar.class, SealWithoutCheck.class};
        for (int i = 0; i < 3; i++) {
            row(rv, i).findViewById(R.id.orderToCheckCar).performClick();
            Intent next = shadowOf(myCar).getNextStartedActivity();
            assertEquals(flows[i].getName(), next.getComponent().getClassName());
            assertEquals("PV" + (i + 1), JSONObject.parseObject(next.getStringExtra("carInfo")).getString("pvID"));
        }

        // PV1 has two records, O1 passed on 2018-05-03 and O2 failed on 2018-04-03. The test
        // expects the passed one first, with its date and time slot joined after the label.
        row(rv, 0).findViewById(R.id.checkOrderRecord).performClick();
        Activity records = follow(myCar).get();
        RecyclerView list = (RecyclerView) records.findViewById(R.id.personCenterMyCarCheckOrderRV);
        waitUntil(() -> list.getAdapter() != null && list.getChildCount() == 2);
        List<String> first = visibleTexts(row(list, 0));
        assertTrue(first.toString(), first.containsAll(Arrays.asList("车检通过", "车检时间：2018-05-03 09:00-10:00")));
        assertTrue(visibleTexts(row(list, 1)).contains("车检未通过"));
    }

    @Test
    public void noCarsShowThePlaceholderAndACarWithoutRecordsSaysSo() {
        Activity myCar = Robolectric.buildActivity(PersonCenterMyCar.class).setup().get();
        // The placeholder is visible only after the empty car result arrives, so it is awaited
        // first.
        waitUntil(() -> myCar.findViewById(R.id.personCenterMyCarSwipeHasNoCar).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, myCar.findViewById(R.id.personCenterMyCarRV).getVisibility());

        car(userKey, "PV1", "浙A 10001", "ONLINE", "smallCar", "15");
        // The only record for PV1 has a null result. Opening the record screen must still end in
        // the no-records toast, so such an order is not counted.
        record("O1", "PV1", null, "2018-05-03");
        // This screen takes the car as a pvId string extra, not the carInfo JSON the booking flows
        // receive.
        Intent intent = new Intent(myCar, PersonCenterMyCarCheckRecord.class).putExtra("pvId", "PV1");
        Robolectric.buildActivity(PersonCenterMyCarCheckRecord.class, intent).setup();
        waitUntil(() -> "该车辆还没有车检记录！".equals(ShadowToast.getTextOfLatestToast()));
    }
}
