package com.cx.love_faith.chejiang;

import android.app.Activity;

import com.alibaba.fastjson.JSONArray;

import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static com.cx.love_faith.chejiang.TestSupport.follow;
import static com.cx.love_faith.chejiang.TestSupport.returnResult;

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

    /** The position of the first day of the date list that can be chosen. */
    protected static int firstFreeDay(JSONArray days) {
        int day = 0;
        while (!days.getJSONObject(day).getBooleanValue("canChoose")) {
            day++;
        }
        return day;
    }
}
