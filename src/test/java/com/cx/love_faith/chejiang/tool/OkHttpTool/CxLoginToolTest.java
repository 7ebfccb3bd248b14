/*
 * Tests that screens still load after the server session has ended, by logging in again with the
 * stored token. Each test logs in, then clears the backend's sessions before opening the coupon
 * screen. after() swaps a route's handler for one request so a test can end a session or cut the
 * network partway through the token log-in. loadFails checks that a failure at any step reaches
 * the screen as a toast, with its progress dialog closed.
 */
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
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;

import backend.Accounts;
import backend.Backend;

import static com.cx.love_faith.chejiang.TestSupport.logIn;
import static com.cx.love_faith.chejiang.TestSupport.runParam;
import static com.cx.love_faith.chejiang.TestSupport.session;
import static com.cx.love_faith.chejiang.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

@RunWith(RobolectricTestRunner.class)
public class CxLoginToolTest extends BackendTest {

    @Test
    public void aScreenOpenedAfterTheSessionEndedLogsInAgainByTokenAndLoads() {
        JSONObject user = logIn(backend, "13500000001", "pw");
        Accounts.grantCoupon(backend, user, backend.seed.getJSONArray("couponKinds").getJSONObject(0));
        // Kept to show that a new cookie was issued by the token log-in.
        String cookie = Params.str_cookie;
        // Only server sessions are cleared; the token the client holds still works.
        backend.sessions.clear();

        PersonCenterCoupon coupons = Robolectric.buildActivity(PersonCenterCoupon.class).setup().get();
        RecyclerView rv = (RecyclerView) coupons.findViewById(R.id.personCenterCouponRV);
        waitUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 1);
        assertNotEquals(cookie, Params.str_cookie);
        // The backend's current session must belong to the same user after the log-in by token.
        assertEquals(user.getString("key"), session(backend).get("userKey"));
        assertEquals("true", runParam("isLogin"));
    }

    /** Has the stand-in's route answer its next request as it does, then run what happens next. */
    @SuppressWarnings("unchecked")
    void after(String route, Runnable next) throws Exception {
        // The routes map is private, so reflection reads the handler now set for the route.
        Field routes = Backend.class.getDeclaredField("routes");
        routes.setAccessible(true);
        Backend.Handler handler = ((Map<String, Backend.Handler>) routes.get(backend)).get(route);
        // The one-shot wrapper first puts the original handler back, so only this one request is
        // intercepted and any later request, including one made by next, is answered normally.
        backend.route(route, r -> {
            backend.route(route, handler);
            Object reply = handler.handle(r);
            // next runs after the reply is built but before it is returned, so its effect hits the
            // request that follows.
            next.run();
            return reply;
        });
    }

    @Test
    public void aTokenLogInInANewSessionLoadsInThatSession() throws Exception {
        JSONObject user = logIn(backend, "13500000001", "pw");
        Accounts.grantCoupon(backend, user, backend.seed.getJSONArray("couponKinds").getJSONObject(0));
        backend.sessions.clear();
        // The session that the coupon answer started ends too, so the token log-in starts another
        after("phonePersonCenterCoupon.do", () -> backend.sessions.clear());

        PersonCenterCoupon coupons = Robolectric.buildActivity(PersonCenterCoupon.class).setup().get();
        RecyclerView rv = (RecyclerView) coupons.findViewById(R.id.personCenterCouponRV);
        waitUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 1);
        assertEquals(user.getString("key"), session(backend).get("userKey"));
    }

    void loadFails() {
        // Points the client back at the backend, since an earlier call may have left dns set to
        // the unreachable address.
        Params.dns = backend.url();
        backend.sessions.clear();
        // Resetting toasts keeps an earlier failure toast from satisfying the wait.
        ShadowToast.reset();
        PersonCenterCoupon coupons = Robolectric.buildActivity(PersonCenterCoupon.class).setup().get();
        waitUntil(() -> "读取优惠券信息失败！".equals(ShadowToast.getTextOfLatestToast()));
        // On failure, the screen must also dismiss its progress dialog.
        assertFalse(coupons.progressDialog.isShowing());
    }

    @Test
    public void aTokenLogInThatFailsIsReportedToTheScreen() throws Exception {
        logIn(backend, "13500000001", "pw");
        String unreachable = "http://127.0.0.1:1/";
        // The network goes before the token log-in, then before the rights, then the token is refused
        after("phonePersonCenterCoupon.do", () -> Params.dns = unreachable);
        // First case: the network is cut after the coupon answer, so the token log-in itself
        // fails.
        loadFails();
        after("userLoginByToken.do", () -> Params.dns = unreachable);
        // Second case: the network is cut after the token log-in succeeds, so the request that
        // follows fails.
        loadFails();
        // Third case: with its tokens cleared, the backend refuses the token log-in.
        backend.tokens.clear();
        loadFails();
    }
}
