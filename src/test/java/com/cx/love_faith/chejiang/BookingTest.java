package com.cx.love_faith.chejiang;

import android.app.Activity;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.cx.love_faith.chejiang.carCheckOrder.result.CarCheckOrderResult;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.cx.love_faith.chejiang.TestSupport.dialogWith;
import static com.cx.love_faith.chejiang.TestSupport.follow;
import static com.cx.love_faith.chejiang.TestSupport.returnResult;
import static com.cx.love_faith.chejiang.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A test that walks a booking through its screens, each opened by the one before. */
public abstract class BookingTest extends BackendTest {

    /** The screens of the booking, in the order they were opened. */
    protected List<ActivityController<Activity>> chain = new ArrayList<>();

    protected Activity last() {
        return chain.get(chain.size() - 1).get();
    }

    protected void next(Activity from) {
        chain.add(follow(from));
    }

    /** Hands each screen's result back to the screen before it, down to the screen at first. */
    protected void returnResults(int first) {
        for (int i = chain.size() - 1; i > first; i--) {
            returnResult(chain.get(i - 1).get(), chain.get(i).get());
        }
    }

    /**
     * Back from the pay page with the order still unpaid: the result screen says so, and its
     * "返回" closes it and the booking screens down to the one at first.
     */
    protected void unpaidResultCloses(Activity ensure, int first) {
        dialogWith(R.id.windowPayResultFinish).findViewById(R.id.windowPayResultFinish).performClick();
        waitUntil(() -> "订单支付失败！".equals(ShadowToast.getTextOfLatestToast()));
        next(ensure);
        assertEquals(CarCheckOrderResult.class, last().getClass());
        assertEquals(View.VISIBLE, last().findViewById(R.id.llOrderResultFailure).getVisibility());
        last().findViewById(R.id.payResultReturn).performClick();
        returnResults(first);
        assertTrue(chain.get(first).get().isFinishing());
    }

    /** The position of the first day of the date list that can be chosen. */
    protected static int firstFreeDay(JSONArray days) {
        int day = 0;
        while (!days.getJSONObject(day).getBooleanValue("canChoose")) {
            day++;
        }
        return day;
    }
}
