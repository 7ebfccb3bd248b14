/*
 * Robolectric tests of the index screen's location choice: the location popup with its city and
 * area lists, the province page it opens for a result, and the GPS-based offer to switch. Geocoded
 * replaces Geocoder, so every fix resolves to the address that fixAt set last, and setUp grants
 * the fine location permission. Helpers read row texts from the popup's lists, tap rows by text,
 * answer the confirmation dialog, and drive the province page and hand its result back to
 * MainActivity. After each switch the tests check the home label, the province, city and district
 * stored in the location table, and the banner's page count.
 */
package com.cx.love_faith.chejiang.index;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cx.love_faith.chejiang.BackendTest;
import com.cx.love_faith.chejiang.MainActivity;
import com.cx.love_faith.chejiang.R;
import com.cx.love_faith.chejiang.carCheckOrder.changeProvince.CarCheckOrderIndexChangeProvince;
import com.cx.love_faith.chejiang.customeWidget.CxBanner;
import com.cx.love_faith.chejiang.tool.DBTool.DB_Tool;
import com.cx.love_faith.chejiang.tool.ReqAndResParam;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static com.cx.love_faith.chejiang.TestSupport.waitUntil;
import static com.cx.love_faith.chejiang.index.IndexTest.home;
import static com.cx.love_faith.chejiang.index.IndexTest.pages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = IndexLocationTest.Geocoded.class)
public class IndexLocationTest extends BackendTest {

    /** The address the platform geocoder gives for any fix (Robolectric's keeps one per instance). */
    @Implements(Geocoder.class)
    public static class Geocoded {
        /**
         * The field is static, so every Geocoder shares it; fixAt sets it before the screen asks
         * for an address.
         */
        static Address address;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Coordinates and maxResults are ignored. The answer is a one-element list holding
            // whatever address was stored last.
            return Collections.singletonList(address);
        }
    }

    private Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Granted before every test, so the screens that read the location find the permission
        // already held.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** A GPS fix whose address the geocoder gives as province, city and district. */
    void fixAt(String province, String city, String district) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.2);
        fix.setLongitude(120.1);
        // The fix is stored as the GPS provider's last known location. Its coordinates only need
        // to be present, because Geocoded ignores them.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Address address = new Address(Locale.CHINA);
        address.setAdminArea(province);
        address.setLocality(city);
        address.setSubLocality(district);
        Geocoded.address = address;
    }

    /** The pages the banner's pager holds now. */
    static int shown(CxBanner banner) {
        // Counts the pager's child views. The last test compares this count with pages(banner) to
        // check that the old pages were replaced rather than added to.
        return ((ViewPager) banner.findViewById(R.id.cxBannerViewPager)).getChildCount();
    }

    static List<String> rows(RecyclerView rv) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            // Reads the first child of each row as a TextView. Only rows laid out as children of
            // the RecyclerView are seen, and their texts carry a count in brackets, as in 杭州市(2).
            texts.add(((TextView) ((android.view.ViewGroup) rv.getChildAt(i)).getChildAt(0)).getText().toString());
        }
        return texts;
    }

    static void tap(RecyclerView rv, String text) {
        // A text that is not among the rows gives index -1; getChildAt then returns null and
        // performClick throws.
        rv.getChildAt(rows(rv).indexOf(text)).performClick();
    }

    static List<String> storedLocation() {
        List<String> values = new ArrayList<>();
        // Ordered by id, so the values come back as province, city and district, the order the
        // tests assert. The try-with-resources block closes the cursor.
        try (Cursor c = new DB_Tool(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .query("location", null, null, null, null, null, "id")) {
            while (c.moveToNext()) {
                values.add(c.getString(c.getColumnIndex("value")));
            }
        }
        return values;
    }

    static void confirm(String message) {
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the positive click before the caller
        // checks the label, popup and database.
        shadowOf(Looper.getMainLooper()).idle();
    }

    PopupWindow popup() {
        // The latest popup is read on each call, so citys() and areas() follow a window reopened
        // by a later tap on indexLocation.
        return shadowOf(app).getLatestPopupWindow();
    }

    RecyclerView citys() {
        return (RecyclerView) popup().getContentView().findViewById(R.id.windowLocationCarCheckOrderIndexRVCity);
    }

    RecyclerView areas() {
        return (RecyclerView) popup().getContentView().findViewById(R.id.windowLocationCarCheckOrderIndexRVArea);
    }

    /** Picks the province on the page that the window's province label opens. */
    void changeProvince(MainActivity main, String name) {
        popup().getContentView().findViewById(R.id.windowLocationCarCheckOrderIndexChangeProvince).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // The province label must start the page for a result with change_province_request. The
        // page is then built from that same intent.
        assertEquals(ReqAndResParam.change_province_request, started.requestCode);
        Activity page = Robolectric.buildActivity(CarCheckOrderIndexChangeProvince.class, started.intent).setup().get();
        RecyclerView provinces = (RecyclerView) page.findViewById(R.id.carCheckOrderIndexChangeProvinceRV);
        // The page lists four provinces and finishes when one is tapped. Its result code is then
        // handed back to main with the request's intent and no data.
        waitUntil(() -> provinces.getChildCount() == 4);
        tap(provinces, name);
        waitUntil(page::isFinishing);
        shadowOf(main).receiveResult(started.intent, shadowOf(page).getResultCode(), null);
    }

    @Test
    public void areasOfOtherProvincesAreStoredAndTheirAdvertsShown() {
        MainActivity main = home();
        CxBanner banner = (CxBanner) main.findViewById(R.id.indexBanner);
        TextView label = (TextView) main.findViewById(R.id.indexLocationArea);
        waitUntil(() -> pages(banner) == 3);

        main.findViewById(R.id.indexLocation).performClick();
        // Each city's count is the sum of its areas' counts: 市辖区(3) is 1+0+1+1 from 东城区, 西城区, 朝阳区
        // and 海淀区.
        waitUntil(() -> rows(areas()).size() == 4);
        assertEquals(Arrays.asList("市辖区(3)"), rows(citys()));
        assertEquals(Arrays.asList("东城区(1)", "西城区(0)", "朝阳区(1)", "海淀区(1)"), rows(areas()));
        TextView province = (TextView) popup().getContentView().findViewById(R.id.windowLocationCarCheckOrderIndexChangeProvince);
        assertEquals("北京市", province.getText().toString());

        // 上海市 has a city of the same name, 市辖区
        changeProvince(main, "上海市");
        // After the province page returns, the same popup's label shows 上海市, and its lists show
        // Shanghai's single city and two areas.
        waitUntil(() -> rows(areas()).size() == 2);
        assertEquals("上海市", province.getText().toString());
        assertEquals(Arrays.asList("市辖区(1)"), rows(citys()));
        tap(areas(), "浦东新区(1)");
        // Tapping an area raises a confirmation. After yes, the popup is closed, the label shows
        // the area and the table holds the three names.
        confirm("您确定要将定位区域切换为上海市-市辖区-浦东新区");
        assertFalse(popup().isShowing());
        assertEquals("浦东新区", label.getText().toString());
        assertEquals(Arrays.asList("上海市", "市辖区", "浦东新区"), storedLocation());
        // only the country adverts: 上海市 has none of its own
        waitUntil(() -> pages(banner) == 2);

        main.findViewById(R.id.indexLocation).performClick();
        changeProvince(main, "浙江省");
        waitUntil(() -> rows(citys()).size() == 2 && rows(areas()).size() == 4);
        assertEquals(Arrays.asList("杭州市(2)", "宁波市(1)"), rows(citys()));
        assertEquals(Arrays.asList("上城区(0)", "拱墅区(0)", "西湖区(1)", "滨江区(1)"), rows(areas()));
        // Tapping a city reloads the area list with that city's areas. Tapping 杭州市 again brings
        // back its four areas, whose counts 0+0+1+1 give its 2.
        tap(citys(), "宁波市(1)");
        waitUntil(() -> rows(areas()).size() == 2);
        assertEquals(Arrays.asList("海曙区(0)", "鄞州区(1)"), rows(areas()));
        tap(citys(), "杭州市(2)");
        waitUntil(() -> rows(areas()).size() == 4);
        tap(areas(), "西湖区(1)");
        confirm("您确定要将定位区域切换为浙江省-杭州市-西湖区");
        assertEquals("西湖区", label.getText().toString());
        assertEquals(Arrays.asList("浙江省", "杭州市", "西湖区"), storedLocation());
        // 杭州市: the country adverts, the province's and the city's banner advert, in place of the pages shown before
        waitUntil(() -> pages(banner) == 4);
        assertEquals(4, shown(banner));
    }

    @Test
    public void gpsLineWithoutAFixIsNotSwitchedTo() {
        // Built with no intent and no fix set, so the GPS line has nothing to switch to.
        Activity page = Robolectric.buildActivity(CarCheckOrderIndexChangeProvince.class).setup().get();
        page.findViewById(R.id.carCheckOrderIndexChangeProvinceGPSText).performClick();
        assertEquals("GPS定位出错，无法切换！", ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());
    }

    @Test
    public void gpsFixElsewhereIsOfferedAndSwitchedTo() {
        // The fix is set before home(), so the screen finds it at start. The switch is offered in
        // a confirmation after the banner has loaded.
        fixAt("浙江省", "杭州市", "滨江区");
        MainActivity main = home();
        CxBanner banner = (CxBanner) main.findViewById(R.id.indexBanner);
        TextView label = (TextView) main.findViewById(R.id.indexLocationArea);
        waitUntil(() -> pages(banner) == 3);
        confirm("当前定位地点为浙江省-杭州市-滨江区，您是否切换？");
        assertEquals("滨江区", label.getText().toString());
        assertEquals(Arrays.asList("浙江省", "杭州市", "滨江区"), storedLocation());
        // 杭州市's adverts, and 浙江省's cities and areas in the window
        waitUntil(() -> pages(banner) == 4);
        main.findViewById(R.id.indexLocation).performClick();
        waitUntil(() -> rows(citys()).equals(Arrays.asList("杭州市(2)", "宁波市(1)")));
        assertEquals(Arrays.asList("上城区(0)", "拱墅区(0)", "西湖区(1)", "滨江区(1)"), rows(areas()));

        // The province page offers the fix it finds now.
        fixAt("江苏省", "南京市", "玄武区");
        popup().getContentView().findViewById(R.id.windowLocationCarCheckOrderIndexChangeProvince).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        Activity page = Robolectric.buildActivity(CarCheckOrderIndexChangeProvince.class, started.intent).setup().get();
        TextView gps = (TextView) page.findViewById(R.id.carCheckOrderIndexChangeProvinceGPSText);
        // The page geocodes the new fix itself and shows it as province-city-district. Tapping
        // that line sets the result change_province_response_useGPS.
        waitUntil(() -> gps.getText().toString().equals("江苏省-南京市-玄武区"));
        gps.performClick();
        assertEquals(ReqAndResParam.change_province_response_useGPS, shadowOf(page).getResultCode());
        // Handing that code back to main closes the popup and switches at once, without the
        // confirmation the first offer needed.
        shadowOf(main).receiveResult(started.intent, ReqAndResParam.change_province_response_useGPS, null);
        assertFalse(popup().isShowing());
        assertEquals("玄武区", label.getText().toString());
        assertEquals(Arrays.asList("江苏省", "南京市", "玄武区"), storedLocation());
        // only the country adverts, and 江苏省's cities and areas in the window
        waitUntil(() -> pages(banner) == 2);
        main.findViewById(R.id.indexLocation).performClick();
        // Jiangsu's window lists 南京市(1), from 1+0 for 玄武区 and 鼓楼区.
        waitUntil(() -> rows(citys()).equals(Arrays.asList("南京市(1)", "苏州市(0)")));
        assertEquals(Arrays.asList("玄武区(1)", "鼓楼区(0)"), rows(areas()));
    }
}
