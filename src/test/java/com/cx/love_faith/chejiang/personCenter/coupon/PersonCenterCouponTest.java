/*
 * Checks the person-centre coupon list against coupons placed directly in the backend. Only the
 * logged-in account's coupons are listed. A cash coupon has no use button, and a gift coupon's use
 * button opens a screen showing its name and a code image. With no coupons, the placeholder shows
 * instead of the list. setUp logs in and keeps the account key that coupon() writes as owner.
 */
package com.cx.love_faith.chejiang.personCenter.coupon;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.cx.love_faith.chejiang.BackendTest;
import com.cx.love_faith.chejiang.MainActivity;
import com.cx.love_faith.chejiang.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import backend.Accounts;

import static com.cx.love_faith.chejiang.TestSupport.follow;
import static com.cx.love_faith.chejiang.TestSupport.logIn;
import static com.cx.love_faith.chejiang.TestSupport.personCenterTab;
import static com.cx.love_faith.chejiang.TestSupport.visibleTexts;
import static com.cx.love_faith.chejiang.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PersonCenterCouponTest extends BackendTest {

    /**
     * Key of the account logged in by setUp, used as owner for coupons that must be listed.
     */
    private String userKey;

    @Before
    public void setUp() throws Exception {
        userKey = logIn(backend, "13800000001", "secret1").getString("key");
    }

    /** A coupon of the seed's kind, held by the owner. */
    private void coupon(String ccKey, String owner, int kind) {
        // Copies the seed's couponKinds entry at index kind, so the puts below land on the clone
        // and not on the seed entry. Here kind 0 is expected to show as a 10-yuan cash coupon and
        // kind 3 as the car-wash gift.
        JSONObject coupon = (JSONObject) backend.seed.getJSONArray("couponKinds").getJSONObject(kind).clone();
        coupon.put("ccKey", ccKey);
        coupon.put("userKey", owner);
        // Coupons are keyed by ccKey, so reusing a ccKey replaces the earlier coupon.
        backend.coupons.put(ccKey, coupon);
    }

    private static Activity openCoupons() {
        MainActivity main = personCenterTab().get();
        main.findViewById(R.id.personCenterMyCoupon).performClick();
        return follow(main).get();
    }

    @Test
    public void theAccountsCouponsAreListedAndAGiftShowsItsCode() throws Exception {
        coupon("C1", userKey, 0);
        coupon("C2", userKey, 3);
        // C3 belongs to a second account and must not be listed, which is why the wait below
        // expects 2 rows.
        coupon("C3", Accounts.createUser(backend, "13900000002", "other1").getString("key"), 1);
        Activity coupons = openCoupons();
        RecyclerView rv = (RecyclerView) coupons.findViewById(R.id.personCenterCouponRV);
        waitUntil(() -> rv.getAdapter() != null && rv.getChildCount() == 2);
        // The test expects the cash coupon (C1, kind 0) at position 0 and the gift (C2, kind 3) at
        // position 1.
        View cash = rv.findViewHolderForAdapterPosition(0).itemView;
        View gift = rv.findViewHolderForAdapterPosition(1).itemView;
        List<String> texts = visibleTexts(cash);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("10元", "现金券", "车检增值服务立减券", "使用期限：无限期")));
        // A cash coupon hides its use button; only the gift's button is clicked below.
        assertEquals(View.GONE, cash.findViewById(R.id.personCenterCouponUse).getVisibility());

        gift.findViewById(R.id.personCenterCouponUse).performClick();
        Activity use = follow(coupons).get();
        assertTrue(visibleTexts(use.getWindow().getDecorView()).contains("名称:免费洗车一次"));
        ImageView code = (ImageView) use.findViewById(R.id.personCenterCouponUseCouponImageCode);
        assertTrue(code.isShown() && code.getDrawable() != null);
    }

    @Test
    public void noCouponsShowThePlaceholder() {
        Activity coupons = openCoupons();
        // The placeholder appears only after the empty result arrives, so it is awaited before the
        // list is checked to be hidden.
        waitUntil(() -> coupons.findViewById(R.id.personCenterCouponFL).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, coupons.findViewById(R.id.personCenterCouponRV).getVisibility());
    }
}
