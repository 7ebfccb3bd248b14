/*
 * Drives the car add and edit screen through Robolectric against the backend inherited from
 * BackendTest. The first test starts from the car list opened for station ST001. It fills type,
 * plate, operating flag, VIN, registration date and owner, pressing save between steps so each
 * validation toast is pinned in the order the screen checks them. It then reads the stored car
 * back from backend.cars and edits it. The second test opens the screen in change mode with the
 * car as JSON, and shows how the state of that car's order in backend.orders decides what may
 * still be edited.
 */
package com.cx.love_faith.chejiang.carCheckOrder.chooseCar.addCar;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cx.love_faith.chejiang.BackendTest;
import com.cx.love_faith.chejiang.R;
import com.cx.love_faith.chejiang.carCheckOrder.chooseCar.CarCheckOrderChooseCar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static com.cx.love_faith.chejiang.TestSupport.addCar;
import static com.cx.love_faith.chejiang.TestSupport.follow;
import static com.cx.love_faith.chejiang.TestSupport.returnResult;
import static com.cx.love_faith.chejiang.TestSupport.logIn;
import static com.cx.love_faith.chejiang.TestSupport.row;
import static com.cx.love_faith.chejiang.TestSupport.rowTexts;
import static com.cx.love_faith.chejiang.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CarCheckOrderChooseCarAddCarTest extends BackendTest {

    /** The car list as the station list's "去预约" opens it for 东城检测站. */
    public static ActivityController<CarCheckOrderChooseCar> carList() {
        // The extras give the station key and name plus fromActivity and fromType; servicesIntent
        // in the date test builds the same four values for the service screen.
        Intent intent = new Intent().putExtra("fromActivity", "carCheck").putExtra("fromType", "smallCar")
                .putExtra("stationKey", "ST001").putExtra("stationName", "北京市东城区机动车检测站");
        return Robolectric.buildActivity(CarCheckOrderChooseCar.class, intent).setup();
    }

    /**
     * Clicks save and asserts the newest toast at once without waiting, so it only suits checks
     * the screen answers immediately, and it sees just the first complaint raised.
     */
    private static void save(Activity add, String toast) {
        add.findViewById(R.id.carCheckOrderChooseCarAddCarSave).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addCarByBrandSeriesPlateOperatingAndDateThenEditIt() {
        logIn(backend, "13800000004", "secret4");
        ActivityController<CarCheckOrderChooseCar> list = carList();
        // A fresh user has no cars, so the empty view must show; waiting on it also ensures the
        // list finished loading before Add is tapped.
        waitUntil(() -> list.get().findViewById(R.id.carCheckOrderChooseCarHasNoCar).getVisibility() == View.VISIBLE);
        list.get().findViewById(R.id.carCheckOrderChooseCarAddCar).performClick();
        ActivityController<Activity> add = follow(list.get());
        // Nothing is filled yet, so the type check fires first; each later save call moves one
        // check further down the same order: type, plate, VIN, date, owner phone.
        save(add.get(), "请选择类型！");

        // Type: letter X on the index bar, brand 现代, series 途胜.
        add.get().findViewById(R.id.carCheckOrderChooseCarAddCarType).performClick();
        ActivityController<Activity> type = follow(add.get());
        RecyclerView letters = (RecyclerView) type.get().findViewById(R.id.cx_words_navi_recycler_view);
        // Five letter groups are expected; the brands under X are in the fifth group, which
        // row(letters, 4) reads below.
        waitUntil(() -> letters.getAdapter() != null && letters.getAdapter().getItemCount() == 5);
        View bar = type.get().findViewById(R.id.cx_words_navi_index_bar);
        long now = SystemClock.uptimeMillis();
        // The y value is the middle of the 24th of 26 equal bands of the bar's height, X's place
        // in A to Z, and x of 5 stays inside the bar; the assert on the index text checks the bar
        // resolved the touch to X.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 23.5f / 26, 0));
        assertEquals("X", ((TextView) type.get().findViewById(R.id.cx_words_navi_tv)).getText().toString());
        RecyclerView brands = (RecyclerView) row(letters, 4).findViewById(R.id.rv_carCheckOrderChooseCarAddCarTypeRV);
        row(brands, 0).performClick();
        ActivityController<Activity> detail = follow(type.get());
        RecyclerView makers = (RecyclerView) detail.get().findViewById(R.id.carCheckOrderChooseCarAddCarBrandDetailRV);
        waitUntil(() -> makers.getAdapter() != null);
        assertTrue(rowTexts(makers, 0).contains("北京现代"));
        // Picks the first series of the first maker group; the add screen later shows the brand
        // and series joined by a space.
        row((RecyclerView) row(makers, 0).findViewById(R.id.carCheckOrderChooseCarAddCarModelRV), 0).performClick();
        // Results travel back one screen at a time, innermost first, in the reverse of the order
        // the screens were opened.
        returnResult(type.get(), detail.get());
        returnResult(add.get(), type.get());
        assertEquals("现代 途胜", ((TextView) add.get().findViewById(R.id.carCheckOrderChooseCarAddCarTypeText)).getText().toString());
        save(add.get(), "请填写车牌号！");

        // Plate: the first province and city of the shipped list, then a number of 5.
        add.get().findViewById(R.id.carCheckOrderChooseCarAddCarLicence).performClick();
        AlertDialog plate = (AlertDialog) ShadowDialog.getLatestDialog();
        // The city spinner is filled after the dialog shows, so typing the number waits for its
        // adapter.
        waitUntil(() -> ((Spinner) plate.findViewById(R.id.windowCarLicenceCity)).getAdapter() != null);
        ((EditText) plate.findViewById(R.id.windowCarLicenceNum)).setText("1234");
        plate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Four digits are refused while the dialog stays open, so the same dialog takes the
        // five-digit number next.
        assertEquals("请输入正确的车牌号！", ShadowToast.getTextOfLatestToast());
        ((EditText) plate.findViewById(R.id.windowCarLicenceNum)).setText("12345");
        plate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        save(add.get(), "请输入车架号！");

        add.get().findViewById(R.id.carCheckOrderChooseCarAddCarOperating).performClick();
        AlertDialog operating = (AlertDialog) ShadowDialog.getLatestDialog();
        // The second list item is clicked and confirmed; the stored car later shows operating as
        // YES.
        operating.getListView().performItemClick(operating.getListView().getChildAt(1), 1, 1);
        operating.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ((EditText) add.get().findViewById(R.id.carCheckOrderChooseCarAddCarVin)).setText("LBEJMBKB5JX000001");
        // With the VIN filled, the next missing field is the registration date.
        save(add.get(), "请选择注册日期！");
        add.get().findViewById(R.id.carCheckOrderChooseCarAddCarChooseDate).performClick();
        android.app.AlertDialog date = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) shadowOf(date).getView()).updateDate(2016, 4, 20);
        date.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs what the date dialog's click posted to the main looper before the next fields are
        // set.
        ShadowLooper.idleMainLooper();
        ((EditText) add.get().findViewById(R.id.carCheckOrderChooseCarAddCarMasterName)).setText("李四");
        ((EditText) add.get().findViewById(R.id.carCheckOrderChooseCarAddCarMasterPhone)).setText("1380000");
        // A seven-digit phone is refused; the eleven-digit number set next passes.
        save(add.get(), "请输入正确的车主电话！");
        ((EditText) add.get().findViewById(R.id.carCheckOrderChooseCarAddCarMasterPhone)).setText("13800000004");
        // This save goes to the backend, so the test waits for the screen to finish instead of
        // asserting the toast at once as save does.
        add.get().findViewById(R.id.carCheckOrderChooseCarAddCarSave).performClick();
        waitUntil(() -> add.get().isFinishing());
        assertEquals("添加成功！", ShadowToast.getTextOfLatestToast());

        // The stand-in holds what the app sent: an operating 途胜 with its plate, VIN and date.
        JSONObject car = backend.cars.values().iterator().next();
        assertEquals("京A 12345", car.getString("vehicleLicense"));
        assertEquals("2016-05-20", car.getString("registerDate"));
        assertEquals("YES", car.getString("operating"));
        assertEquals("LBEJMBKB5JX000001", car.getString("vehicleID"));
        assertEquals("T009", car.getString("carTypeID"));
        // Handing the add screen's result to the list makes it reload, after which the first row
        // holds the new plate and the booking action.
        returnResult(list.get(), add.get());
        RecyclerView cars = (RecyclerView) list.get().findViewById(R.id.carCheckOrderChooseCarRV);
        waitUntil(() -> rowTexts(cars, 0).contains("京A 12345"));
        assertTrue(rowTexts(cars, 0).contains("预约车检"));

        // Edit the owner's name: the car keeps its operating flag.
        row(cars, 0).findViewById(R.id.carCheckOrderChooseCarChangeInfo).performClick();
        ActivityController<Activity> edit = follow(list.get());
        // The edit screen checks the car's orders when it opens; this toast means none exist, so
        // every field stays editable.
        waitUntil(() -> "该车辆暂时还未产生订单，所有信息均可修改".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) edit.get().findViewById(R.id.carCheckOrderChooseCarAddCarMasterName)).setText("王五");
        edit.get().findViewById(R.id.carCheckOrderChooseCarAddCarSave).performClick();
        waitUntil(() -> "修改成功！".equals(ShadowToast.getTextOfLatestToast()));
        // car is the object stored in backend.cars, so the edit shows in it directly; operating
        // staying YES shows the edit keeps the flag.
        assertEquals("王五", car.getString("masterName"));
        assertEquals("YES", car.getString("operating"));
    }

    @Test
    public void carWithAFinishedOrderMayStillChangeItsOwner() {
        JSONObject user = logIn(backend, "13800000004", "secret4");
        // The car gets an order in CHECKFINISH state stored under O1, which the edit screen finds
        // when it opens.
        JSONObject car = addCar(backend, user, "T001", "京B 54321", "NO", "2015-03-01");
        JSONObject order = new JSONObject();
        order.put("pvID", car.getString("pvID"));
        order.put("BASE_STATE", "CHECKFINISH");
        backend.orders.put("O1", order);

        // control=changeInfo with the car's JSON as data opens the add screen in edit mode
        // directly, without the car list.
        Intent intent = new Intent().putExtra("control", "changeInfo").putExtra("data", car.toJSONString());
        ActivityController<CarCheckOrderChooseCarAddCar> edit = Robolectric.buildActivity(CarCheckOrderChooseCarAddCar.class, intent).setup();
        waitUntil(() -> "该车辆有已完成的订单，目前只可修改车主姓名和车主联系方式".equals(ShadowToast.getTextOfLatestToast()));
        // With only finished orders just owner name and phone may change, so the VIN field is
        // disabled.
        assertTrue(!edit.get().findViewById(R.id.carCheckOrderChooseCarAddCarVin).isEnabled());
        ((EditText) edit.get().findViewById(R.id.carCheckOrderChooseCarAddCarMasterName)).setText("赵六");
        edit.get().findViewById(R.id.carCheckOrderChooseCarAddCarSave).performClick();
        // Waiting on the stored name and then on the toast lets both the backend write and the
        // screen's answer land before the VIN is checked.
        waitUntil(() -> "赵六".equals(car.getString("masterName")));
        waitUntil(() -> "修改成功！".equals(ShadowToast.getTextOfLatestToast()));
        // The VIN is still the one addCar stored, so the disabled field was not changed by the
        // save.
        assertEquals("LSVAB2180E2100001", car.getString("vehicleID"));

        // An unfinished order locks the car.
        order.put("BASE_STATE", "PAY");
        ActivityController<CarCheckOrderChooseCarAddCar> locked = Robolectric.buildActivity(CarCheckOrderChooseCarAddCar.class, intent).setup();
        waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("该车辆有未完成的订单"));
        // With an unfinished order the screen refuses any save.
        locked.get().findViewById(R.id.carCheckOrderChooseCarAddCarSave).performClick();
        assertEquals("当前状态无法保存！", ShadowToast.getTextOfLatestToast());
    }
}
