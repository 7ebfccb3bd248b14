/*
 * Robolectric tests of the address dialog that the seal-without-check info screen opens, run
 * against the backend from BackendTest. Each test builds that screen through info(), taps its
 * address row and works on the dialog that ShadowDialog reports as latest. One test drives the
 * province, city and area spinners and checks the joined text written back to the screen. The
 * other submits before the spinners are filled and checks that nothing changes.
 */
package com.cx.love_faith.chejiang.customeWidget.addressWindow;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cx.love_faith.chejiang.BackendTest;
import com.cx.love_faith.chejiang.R;
import com.cx.love_faith.chejiang.sealWithoutCheck.SealWithoutCheckInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static com.cx.love_faith.chejiang.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CxAddressWindowTest extends BackendTest {

    /**
     * Starts the info screen with the second entry of the seed's sealNoCheckServices array as its
     * service and the car object passed as a JSON string. It goes through setup(), so the screen
     * is created, started and resumed before it is returned.
     */
    Activity info() {
        JSONObject car = new JSONObject();
        car.put("vehicleLicense", "浙A 12345");
        car.put("masterName", "张三");
        car.put("masterPhone", "13800000003");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SealWithoutCheckInfo.class)
                .putExtra("service", backend.seed.getJSONArray("sealNoCheckServices").getString(1))
                .putExtra("carInfo", car.toString());
        return Robolectric.buildActivity(SealWithoutCheckInfo.class, intent).setup().get();
    }

    @Test
    public void contactAddressIsPickedFromTheStandInsPlacesOnEveryOpening() {
        Activity info = info();
        info.findViewById(R.id.sealWithoutCheckInfoLLAddress).performClick();
        Dialog first = ShadowDialog.getLatestDialog();
        // The first opening is only waited on until the area spinner holds its four items, and is
        // then cancelled. On the second opening the lists must be filled from the backend again.
        waitUntil(() -> ((Spinner) first.findViewById(R.id.cxAddressWindowArea)).getCount() == 4);
        first.findViewById(R.id.cxAddressWindowCancel).performClick();

        info.findViewById(R.id.sealWithoutCheckInfoLLAddress).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        Spinner provinces = (Spinner) dialog.findViewById(R.id.cxAddressWindowPro);
        Spinner citys = (Spinner) dialog.findViewById(R.id.cxAddressWindowCity);
        Spinner areas = (Spinner) dialog.findViewById(R.id.cxAddressWindowArea);
        waitUntil(() -> provinces.getCount() > 0 && areas.getCount() > 0);
        waitUntil(() -> true);
        assertEquals(4, provinces.getCount());
        // Position 3 is the province whose first city and area are 杭州市 and 上城区. Choosing the city
        // at position 1 resets the area to that city's first entry, 海曙区, and area position 1 is
        // 鄞州区.
        provinces.setSelection(3);
        waitUntil(() -> "杭州市".equals(citys.getSelectedItem()) && "上城区".equals(areas.getSelectedItem()));
        citys.setSelection(1);
        waitUntil(() -> "海曙区".equals(areas.getSelectedItem()));
        areas.setSelection(1);
        ((EditText) dialog.findViewById(R.id.cxAddressWindowAddress)).setText("天童南路1号");
        dialog.findViewById(R.id.cxAddressWindowSubmit).performClick();
        waitUntil(() -> true);
        // The label joins province, city, area and the typed street with single spaces: 浙江省, 宁波市,
        // 鄞州区 and 天童南路1号.
        assertEquals("浙江省 宁波市 鄞州区 天童南路1号",
                ((TextView) info.findViewById(R.id.sealWithoutCheckInfoAddress)).getText().toString());
    }

    @Test
    public void submittingBeforeTheListsHaveLoadedKeepsTheWindowOpen() {
        Activity info = info();
        TextView address = (TextView) info.findViewById(R.id.sealWithoutCheckInfoAddress);
        String before = address.getText().toString();
        info.findViewById(R.id.sealWithoutCheckInfoLLAddress).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.cxAddressWindowAddress)).setText("天童南路1号");
        // This submit comes right after opening, before any spinner has items. The dialog must
        // stay shown and the address label must keep the text it had before.
        dialog.findViewById(R.id.cxAddressWindowSubmit).performClick();
        assertTrue(dialog.isShowing());
        assertEquals(before, address.getText().toString());
    }
}
