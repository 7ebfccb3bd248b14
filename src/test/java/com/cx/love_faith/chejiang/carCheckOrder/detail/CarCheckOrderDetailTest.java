/*
 * Opens the detail screen of the single station on the check tab and walks its tabs: introduction,
 * services, comments and booked days. Two orders are put into backend.orders first, one booked for
 * tomorrow and one finished with a comment, so the comment tab and the day counts have data.
 * showTab selects a tab and waits for its list, since a tab's views are looked up only after it is
 * selected.
 */
package com.cx.love_faith.chejiang.carCheckOrder.detail;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cx.love_faith.chejiang.BackendTest;
import com.cx.love_faith.chejiang.R;
import com.cx.love_faith.chejiang.carCheckOrder.CarCheckOrderIndexTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import static com.cx.love_faith.chejiang.TestSupport.follow;
import static com.cx.love_faith.chejiang.TestSupport.row;
import static com.cx.love_faith.chejiang.TestSupport.visibleTexts;
import static com.cx.love_faith.chejiang.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CarCheckOrderDetailTest extends BackendTest {

    /**
     * Selecting the tab builds its content later, so the list id is polled until the view appears
     * and then until its adapter is set; returns that list.
     */
    private RecyclerView showTab(ActivityController<CarCheckOrderDetail> detail, int tab, int listId) {
        ((TabLayout) detail.get().findViewById(R.id.tabs)).getTabAt(tab).select();
        waitUntil(() -> detail.get().findViewById(listId) != null);
        RecyclerView rv = (RecyclerView) detail.get().findViewById(listId);
        waitUntil(() -> rv.getAdapter() != null);
        return rv;
    }

    @Test
    public void introductionServicesCommentsAndBookedDays() {
        // A paid booking for tomorrow, and an earlier one that was rated.
        Calendar tomorrow = Calendar.getInstance();
        // Tomorrow comes from the current clock, so the booked day always lands inside the seven
        // days the days tab lists.
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        JSONObject booked = JSONObject.parseObject("{type:'carCheck',checkType:'smallCar',stationKey:'ST001',BASE_STATE:'PAY'}");
        booked.put("BASE_APPOINTMENT_DATE", new SimpleDateFormat("yyyy-MM-dd").format(tomorrow.getTime()));
        backend.orders.put("O1", booked);
        backend.orders.put("O2", JSONObject.parseObject("{type:'carCheck',checkType:'smallCar',stationKey:'ST001',"
                + "BASE_STATE:'FINISH',BASE_APPOINTMENT_DATE:'2018-05-01',comment:{BASE_COMMENT_TIME:'2018-05-01 10:00',"
                + "BASE_COMMENT_CONTENT:'检测很快，服务周到',BASE_COMMENT_LEVEL:4}}"));

        // openTab from CarCheckOrderIndexTest gives the tab fragment; clicking its only station
        // row opens the detail screen.
        Fragment tab = CarCheckOrderIndexTest.openTab();
        RecyclerView stations = (RecyclerView) tab.getView().findViewById(R.id.carCheckOrderRecyclerView);
        waitUntil(() -> stations.getAdapter().getItemCount() == 1);
        row(stations, 0).performClick();
        ActivityController<CarCheckOrderDetail> detail = follow(tab.getActivity());
        assertEquals("北京市东城区机动车检测站", ((TextView) detail.get().findViewById(R.id.carCheckOrderDetailStationName)).getText().toString());
        assertEquals("4.60", ((TextView) detail.get().findViewById(R.id.carCheckOrderDetailScore)).getText().toString());
        assertEquals("010-64000001", ((TextView) detail.get().findViewById(R.id.carCheckOrderDetailContactPhone)).getText().toString());

        RecyclerView services = showTab(detail, 1, R.id.carCheckOrderDetailVIPRV);
        // Five services are listed, the first being the VIP check.
        assertEquals(5, services.getAdapter().getItemCount());
        assertTrue(visibleTexts(row(services, 0)).contains("VIP定时检测"));

        RecyclerView comments = showTab(detail, 2, R.id.carCheckOrderDetailCommentRV);
        List<String> comment = visibleTexts(row(comments, 0));
        // The comment level of 4 shows as 4分 beside the comment text.
        assertTrue(comment.contains("检测很快，服务周到") && comment.contains("4分"));

        RecyclerView days = showTab(detail, 3, R.id.carCheckOrderDetailSituationRV);
        // Seven days are listed; row 0 shows 0/30 and row 1 shows 1/30 from the PAY order booked
        // for tomorrow, so the list starts today.
        assertEquals(7, days.getAdapter().getItemCount());
        assertTrue(visibleTexts(row(days, 0)).contains("0/30"));
        assertTrue(visibleTexts(row(days, 1)).contains("1/30"));
    }

    @Test
    public void aRecycledServiceRowShowsTheSaleOfItsNewService() {
        Fragment tab = CarCheckOrderIndexTest.openTab();
        RecyclerView stations = (RecyclerView) tab.getView().findViewById(R.id.carCheckOrderRecyclerView);
        waitUntil(() -> stations.getAdapter().getItemCount() == 1);
        row(stations, 0).performClick();
        ActivityController<CarCheckOrderDetail> detail = follow(tab.getActivity());
        RecyclerView services = showTab(detail, 1, R.id.carCheckOrderDetailVIPRV);

        // The row of 尾气预检 (no sale) rebound to 代办领标 (8 折) shows the sale badge again.
        RecyclerView.ViewHolder holder = services.getChildViewHolder(row(services, 1));
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.carCheckOrderDetailVipSale).getVisibility());
        // Calling onBindViewHolder directly mimics recycling without scrolling, so the badge only
        // turns visible if each bind sets it.
        services.getAdapter().onBindViewHolder(holder, 2);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.carCheckOrderDetailVipSale).getVisibility());
    }
}
