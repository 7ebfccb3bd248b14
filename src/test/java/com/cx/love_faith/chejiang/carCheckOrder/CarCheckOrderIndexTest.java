/*
 * Tests the small-car check tab of MainActivity under Robolectric against the backend inherited
 * from BackendTest. openTab() builds the main screen, switches to the tab and returns its fragment
 * once the fragment's view exists, and both tests start from it. One test covers the station list,
 * the notice dialog, the banner and the area popup. The other shadows Geocoder and sets a GPS fix
 * to check the nearby list's distances, the score sort and row rebinding.
 */
package com.cx.love_faith.chejiang.carCheckOrder;

import android.app.Dialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.cx.love_faith.chejiang.BackendTest;
import com.cx.love_faith.chejiang.MainActivity;
import com.cx.love_faith.chejiang.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static com.cx.love_faith.chejiang.TestSupport.dialogWith;
import static com.cx.love_faith.chejiang.TestSupport.rowTexts;
import static com.cx.love_faith.chejiang.TestSupport.runParam;
import static com.cx.love_faith.chejiang.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CarCheckOrderIndexTest extends BackendTest {

    /** Opens the "车检" tab of a freshly started MainActivity and returns the tab, its view made. */
    public static Fragment openTab() {
        // The helper waits for the view pager before tapping, then searches the fragment manager's
        // fragments for the tab. If none of them is a CarCheckOrderIndex, an AssertionError is
        // thrown.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil(() -> main.get().findViewById(R.id.mainViewPager) != null);
        main.get().findViewById(R.id.llMainCJ).performClick();
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof CarCheckOrderIndex) {
                waitUntil(() -> f.getView() != null);
                return f;
            }
        }
        throw new AssertionError("no 车检 tab");
    }

    @Test
    public void areaStationsNoticeAdvertsAndAreaWindow() {
        View tab = openTab().getView();
        RecyclerView rv = (RecyclerView) tab.findViewById(R.id.carCheckOrderRecyclerView);
        // The default area yields one station, and the test also waits for the notice dialog
        // before using it.
        waitUntil(() -> rv.getAdapter().getItemCount() == 1 && dialogWith(R.id.windowNoticeNotShow) != null);
        assertTrue(rowTexts(rv, 0).contains("东城检测站"));
        assertTrue(rowTexts(rv, 0).contains("北京市市辖区东城区安定门外大街28号"));
        ViewPager banner = (ViewPager) tab.findViewById(R.id.cxBannerViewPager);
        // The banner adapter must reach three pages.
        waitUntil(() -> banner.getAdapter().getCount() == 3);

        // "不再显示" keeps the notice from coming back.
        dialogWith(R.id.windowNoticeNotShow).findViewById(R.id.windowNoticeNotShow).performClick();
        // Its choice is stored in the run parameters as smallCarNoticeInfo = 0.
        assertEquals("0", runParam("smallCarNoticeInfo"));

        // The area window: pick 朝阳区 and confirm.
        tab.findViewById(R.id.carCheckOrderLocation).performClick();
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView areas = (RecyclerView) window.getContentView().findViewById(R.id.windowLocationCarCheckOrderIndexRVArea);
        // Four area rows are awaited and the child at index 2 is tapped. The dialog that follows
        // is then confirmed with its positive button.
        waitUntil(() -> areas.getAdapter() != null && areas.getChildCount() == 4);
        areas.getChildAt(2).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // The list reloads to one station of the chosen area, and the location label shows that
        // area's name.
        waitUntil(() -> rv.getAdapter().getItemCount() == 1 && rowTexts(rv, 0).contains("朝阳安华"));
        assertEquals("朝阳区", ((TextView) tab.findViewById(R.id.carCheckOrderLocationText)).getText().toString());
    }

    /** The platform geocoder as it answers for a fix in 杭州滨江. */
    @Implements(Geocoder.class)
    public static class BinjiangGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.CHINA);
            address.setAdminArea("浙江省");
            address.setLocality("杭州市");
            address.setSubLocality("滨江区");
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = BinjiangGeocoder.class)
    public void nearbyStationsByDistanceThenByScore() {
        // 滨江 has no rest days
        backend.seed.getJSONArray("stations").getJSONObject(4).put("DATA_WEEK_REST", "");
        // The GPS fix is set as the last known location before the tab is opened.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.2150);
        fix.setLongitude(120.2200);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        View tab = openTab().getView();
        RecyclerView rv = (RecyclerView) tab.findViewById(R.id.carCheckOrderRecyclerView);
        waitUntil(() -> rv.getAdapter().getItemCount() == 1);
        // The vicinity search replaces the single area station with two stations, nearest first:
        // 38.5m, then 10.7km.
        tab.findViewById(R.id.carCheckOrderVicinity).performClick();
        waitUntil(() -> rv.getAdapter().getItemCount() == 2 && rowTexts(rv, 0).contains("滨江车检"));
        assertTrue(rowTexts(rv, 0).contains("38.5m"));
        // The array is taken before sorting and read again after it, so the ST005 check relies on
        // the sort reordering this same array.
        JSONArray stations = ((CarCheckOrderIndexRVAdapter) rv.getAdapter()).getJa();
        assertEquals("10.7km", stations.getJSONObject(1).getString("distance"));

        // Intelligent sort puts the station scoring 4.80 first.
        tab.findViewById(R.id.carCheckOrderIndexIntelligentSort).performClick();
        waitUntil(() -> rowTexts(rv, 0).contains("西湖检测站"));
        assertTrue(rowTexts(rv, 0).contains("4.80分"));
        assertEquals("ST005", stations.getJSONObject(1).getString("key"));
        // 西湖's row, rebound to 滨江 as the list does when a row scrolls out and back in
        RecyclerView.ViewHolder row = rv.findViewHolderForAdapterPosition(0);
        // Binding item 1 into the holder that showed item 0 must leave the rest label empty,
        // because item 1's rest days were cleared above. A value left over from the previous item
        // would fail this check.
        rv.getAdapter().onBindViewHolder(row, 1);
        assertEquals("", ((TextView) row.itemView.findViewById(R.id.carCheckOrderIndexRest)).getText().toString());
    }
}
