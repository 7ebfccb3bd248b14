/*
 * Exercises the station search screen opened from the home tab. It covers searching by name within
 * the chosen city, changing the city through the address dialog, how a result row renders, and the
 * three booking buttons with and without a login. open() sets the shared fields search and results
 * that every helper reads, so each test calls it first. find() types a query, fires the search IME
 * action and waits for a new adapter, and names() reads the stations that adapter holds. The last
 * two tests rebind an existing view holder to another position, to check that binding resets each
 * view it touches.
 */
package com.cx.love_faith.chejiang.index;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cx.love_faith.chejiang.BackendTest;
import com.cx.love_faith.chejiang.MainActivity;
import com.cx.love_faith.chejiang.R;
import com.cx.love_faith.chejiang.bigCar.BigCarChooseCar;
import com.cx.love_faith.chejiang.carCheckOrder.chooseCar.CarCheckOrderChooseCar;
import com.cx.love_faith.chejiang.login.Login;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.cx.love_faith.chejiang.TestSupport.follow;
import static com.cx.love_faith.chejiang.TestSupport.logIn;
import static com.cx.love_faith.chejiang.TestSupport.visibleTexts;
import static com.cx.love_faith.chejiang.TestSupport.waitUntil;
import static com.cx.love_faith.chejiang.index.IndexTest.home;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchTest extends BackendTest {

    /**
     * Set by open(); null until then.
     */
    private Search search;
    private RecyclerView results;

    /**
     * Clears the queue of started activities after following into Search, so later
     * getNextStartedActivity calls see only intents started from the search screen.
     */
    void open() {
        MainActivity main = home();
        main.findViewById(R.id.indexSearchText).performClick();
        search = (Search) follow(main).get();
        results = (RecyclerView) search.findViewById(R.id.searchRecyclerView);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    void find(String text, int expected) {
        // Resets toasts so that getTextOfLatestToast afterwards reports only a toast raised by
        // this search.
        ShadowToast.reset();
        // Keeping the old adapter lets the wait detect that the search installed a new one, since
        // each search replaces the adapter rather than updating it.
        RecyclerView.Adapter before = results.getAdapter();
        ((EditText) search.findViewById(R.id.searchText)).setText(text);
        ((EditText) search.findViewById(R.id.searchText)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // With an expected count of 0 no rows appear, so only the adapter swap is awaited;
        // otherwise rows must also be laid out before callers use getChildAt. For example,
        // find("不存在的站", 0) returns as soon as the empty adapter is set.
        waitUntil(() -> results.getAdapter() != before && (expected == 0 || results.getChildCount() > 0));
        assertEquals(expected, results.getAdapter().getItemCount());
    }

    List<String> names() {
        List<String> names = new ArrayList<>();
        // Reads the adapter's ja field directly, so the names follow adapter order rather than
        // what is visible.
        for (Object station : ((SearchRVAdapter) results.getAdapter()).ja) {
            names.add(((JSONObject) station).getString("DATA_STATION_NAME"));
        }
        return names;
    }

    /**
     * Selects every position whose item equals name, so with duplicates the last match stays
     * selected, and a missing name leaves the selection unchanged.
     */
    void choose(Spinner spinner, String name) {
        waitUntil(() -> spinner.getCount() > 0);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(name)) {
                spinner.setSelection(i);
            }
        }
        waitUntil(() -> true);
    }

    @Test
    public void stationsOfTheChosenCityAreFoundByName() {
        open();
        assertEquals("市辖区", ((TextView) search.findViewById(R.id.searchCityText)).getText().toString());
        // An empty query lists all three seeded stations of the default city, in the order
        // asserted next.
        find("", 3);
        assertEquals(Arrays.asList("北京市东城区机动车检测站", "北京朝阳安华机动车检测场", "北京海淀西三环车检中心"), names());

        // The location button shows the address dialog. The city spinner is waited on first so
        // that the province change replaces a list that has already loaded.
        search.findViewById(R.id.searchLocation).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Spinner provinces = (Spinner) dialog.findViewById(R.id.cxAddressWindowPro);
        Spinner citys = (Spinner) dialog.findViewById(R.id.cxAddressWindowCity);
        waitUntil(() -> citys.getCount() > 0);
        choose(provinces, "浙江省");
        // After the province changes, the city list must reload to that province's two cities
        // before a city is picked; picking earlier would select from the old list.
        waitUntil(() -> citys.getCount() == 2 && citys.getItemAtPosition(0).equals("杭州市"));
        choose(citys, "杭州市");
        dialog.findViewById(R.id.cxAddressWindowSubmit).performClick();
        // The city label updates asynchronously after submit.
        waitUntil(() -> ((TextView) search.findViewById(R.id.searchCityText)).getText().toString().equals("杭州市"));

        // In the new city, "西湖" matches one station. The first ten visible texts cover name,
        // score, promotion, rest days, booking window, address, vehicle types and the three
        // buttons.
        find("西湖", 1);
        View row = results.getChildAt(0);
        assertEquals(Arrays.asList("杭州西湖机动车检测站", "4.80分", "新用户立减10元", "休日", "可约:小车7天，大车5天",
                "浙江省杭州市西湖区文三路120号", "可约:小型车、营运客车、营运货车、重型牵引车、挂车", "小车预约", "大车预约", "取车代检"),
                visibleTexts(row).subList(0, 10));
        // A 4.80 score lights four blue stars and a grey fifth, so the fraction does not light the
        // fifth star.
        int[] stars = {R.id.carCheckOrderIndexStar1, R.id.carCheckOrderIndexStar2, R.id.carCheckOrderIndexStar3,
                R.id.carCheckOrderIndexStar4, R.id.carCheckOrderIndexStar5};
        int[] expected = {R.drawable.star_blue, R.drawable.star_blue, R.drawable.star_blue, R.drawable.star_blue, R.drawable.star_gray};
        for (int i = 0; i < 5; i++) {
            ImageView star = (ImageView) row.findViewById(stars[i]);
            assertEquals(expected[i], shadowOf(star.getDrawable()).getCreatedFromResId());
        }

        // A query with no match installs an empty adapter and shows the no-station toast.
        find("不存在的站", 0);
        assertEquals("暂无车检站符合条件！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void submittingTheRangeBeforeItsCitiesHaveLoadedKeepsTheCity() {
        // Submitting before the city spinner has items must not apply an empty choice: the dialog
        // stays open and the label keeps the default city.
        open();
        search.findViewById(R.id.searchLocation).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.cxAddressWindowSubmit).performClick();
        assertTrue(dialog.isShowing());
        assertEquals("市辖区", ((TextView) search.findViewById(R.id.searchCityText)).getText().toString());
    }

    @Test
    public void bookingButtonsAskForLoginThenOpenTheBookingOfTheStation() {
        open();
        find("朝阳", 1);
        // With no login, the small-car button starts Login instead of a booking screen.
        results.getChildAt(0).findViewById(R.id.searchSmallCar).performClick();
        assertEquals(Login.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());

        // After logging in, the same row's buttons start booking screens with the station key, the
        // entry type and the station JSON as extras.
        logIn(backend, "13800000002", "secret2");
        results.getChildAt(0).findViewById(R.id.searchSmallCar).performClick();
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(CarCheckOrderChooseCar.class.getName(), next.getComponent().getClassName());
        assertEquals("ST002", next.getStringExtra("stationKey"));
        assertEquals("smallCar", next.getStringExtra("fromType"));
        assertEquals("北京朝阳安华机动车检测场", JSONObject.parseObject(next.getStringExtra("stationDetail")).getString("DATA_STATION_NAME"));
        results.getChildAt(0).findViewById(R.id.searchHomeService).performClick();
        assertEquals("homeService", shadowOf(search).getNextStartedActivity().getStringExtra("fromType"));
        // Station ST002 does not offer big cars, so no intent is queued and a toast explains why.
        results.getChildAt(0).findViewById(R.id.searchBigCar).performClick();
        assertNull(shadowOf(search).getNextStartedActivity());
        assertEquals("该车检站不支持大车预约！", ShadowToast.getTextOfLatestToast());

        // The 东城 station, ST001, offers big cars, and its button opens BigCarChooseCar.
        find("东城", 1);
        results.getChildAt(0).findViewById(R.id.searchBigCar).performClick();
        Intent big = shadowOf(search).getNextStartedActivity();
        assertEquals(BigCarChooseCar.class.getName(), big.getComponent().getClassName());
        assertEquals("ST001", big.getStringExtra("stationKey"));
    }

    @Test
    public void stationWithoutRestDaysIsListedWithNoRestText() {
        // The seed's second station gets an empty DATA_WEEK_REST before the screen opens, so the
        // search returns it with no rest days.
        backend.seed.getJSONArray("stations").getJSONObject(1).put("DATA_WEEK_REST", "");
        open();
        find("", 3);
        // 东城's row, rebound to 朝阳 as the list does when a row scrolls out and back in
        RecyclerView.ViewHolder row = results.findViewHolderForAdapterPosition(0);
        // Binding position 1 into position 0's holder reproduces recycling: a bind that set the
        // rest text only when rest days exist would leave 东城's old text in place.
        results.getAdapter().onBindViewHolder(row, 1);
        assertEquals("北京朝阳安华机动车检测场", ((TextView) row.itemView.findViewById(R.id.carCheckOrderIndexStationName)).getText().toString());
        assertEquals("", ((TextView) row.itemView.findViewById(R.id.carCheckOrderIndexRest)).getText().toString());
    }

    @Test
    public void reusedRowShowsTheServicesOfItsOwnStation() {
        open();
        find("", 3);
        // 朝阳's row, whose big-car button is grey, rebound to 东城, which offers big cars
        RecyclerView.ViewHolder row = results.findViewHolderForAdapterPosition(1);
        // The grey styling left by 朝阳 must give way to the blue text colour and a non-grey
        // background for 东城.
        results.getAdapter().onBindViewHolder(row, 0);
        Button big = (Button) row.itemView.findViewById(R.id.searchBigCar);
        assertEquals(search.getResources().getColor(R.color.colorLightBlue), big.getCurrentTextColor());
        assertNotEquals(R.drawable.btn_gray_white_gray, shadowOf(big.getBackground()).getCreatedFromResId());
    }
}
