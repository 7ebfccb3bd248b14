package com.cx.love_faith.chejiang.tool.OkHttpTool;

import android.support.v7.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.cx.love_faith.chejiang.BackendTest;
import com.cx.love_faith.chejiang.R;
import com.cx.love_faith.chejiang.personCenter.coupon.PersonCenterCoupon;
import com.cx.love_faith.chejiang.tool.Params;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Accounts;

import static com.cx.love_faith.chejiang.TestSupport.logIn;
import static com.cx.love_faith.chejiang.TestSupport.runParam;
import static com.cx.love_faith.chejiang.TestSupport.session;
import static com.cx.love_faith.chejiang.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

@RunWith(RobolectricTestRunner.class)
public class CxLoginToolTest extends BackendTest {

    @Test
    public void aScreenOpenedAfterTheSessionEndedLogsInAgainByTokenAndLoads() {
        JSONObject user = logIn(backend, "13500000001", "pw");
        Accounts.grantCoupon(backend, user, backend.seed.getJSONArray("couponKinds").getJSONObject(0));
        String cookie = Params.str_cookie;
        backend.sessions.clear();

        PersonCenterCoupon coupons = Robolectric.buildActivity(PersonCenterCoupon.class).setup().get();
        RecyclerView rv = (RecyclerView) coupons.findViewById(R.id.personCenterCouponRV);
        waitUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 1);
        assertNotEquals(cookie, Params.str_cookie);
        assertEquals(user.getString("key"), session(backend).get("userKey"));
        assertEquals("true", runParam("isLogin"));
    }
}
