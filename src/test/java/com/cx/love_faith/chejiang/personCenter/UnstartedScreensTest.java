/*
 * Builds screens directly through Robolectric, after logging in and opening the person-centre tab,
 * and checks that each comes up without finishing at once. It also waits for the Test screen's
 * code image and follows the address screen's add button to its add screen. Finally it starts the
 * car-series screen with brand extras and checks the title it shows.
 */
package com.cx.love_faith.chejiang.personCenter;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.cx.love_faith.chejiang.BackendTest;
import com.cx.love_faith.chejiang.R;
import com.cx.love_faith.chejiang.carCheckOrder.chooseCar.addCar.CarCheckOrderChooseCarAddCarSeries;
import com.cx.love_faith.chejiang.personCenter.charge.PersonCenterCharge;
import com.cx.love_faith.chejiang.personCenter.info.PersonCenterInfoAddress;
import com.cx.love_faith.chejiang.personCenter.info.PersonCenterInfoAddressAdd;
import com.cx.love_faith.chejiang.personCenter.order.score.PersonCenterOrderScore;
import com.cx.love_faith.chejiang.personCenter.other.PersonCenterOtherComplain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.cx.love_faith.chejiang.TestSupport.follow;
import static com.cx.love_faith.chejiang.TestSupport.logIn;
import static com.cx.love_faith.chejiang.TestSupport.personCenterTab;
import static com.cx.love_faith.chejiang.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class UnstartedScreensTest extends BackendTest {

    @Test
    public void screensThatNothingStartsOpenWithoutError() {
        logIn(backend, "13800000001", "secret1");
        personCenterTab();
        // com.cx.love_faith.chejiang.Test is written out in full because the JUnit Test annotation
        // imported here has the same simple name.
        Class<?>[] screens = {PersonCenterCharge.class, PersonCenterOrderScore.class, PersonCenterOtherComplain.class,
                com.cx.love_faith.chejiang.Test.class};
        for (Class<?> screen : screens) {
            // setup drives each screen through create, start and resume. An isFinishing of false
            // means the screen did not close itself during start-up.
            assertFalse(Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup().get().isFinishing());
        }
        // A second instance is built so its code image can be awaited. The image is set after
        // setup returns, so it is polled for instead of asserted at once.
        Activity test = Robolectric.buildActivity(com.cx.love_faith.chejiang.Test.class).setup().get();
        waitUntil(() -> ((ImageView) test.findViewById(R.id.personCenterCouponMyCodeImageCode)).getDrawable() != null);

        Activity address = Robolectric.buildActivity(PersonCenterInfoAddress.class).setup().get();
        address.findViewById(R.id.personCenterInfoAddressAdd).performClick();
        assertEquals(PersonCenterInfoAddressAdd.class, follow(address).get().getClass());

        // The series screen reads brandName and key from its intent. The title must show the
        // brandName given.
        Intent series = new Intent(address, CarCheckOrderChooseCarAddCarSeries.class)
                .putExtra("brandName", "奥迪").putExtra("key", "B001");
        Activity seriesScreen = Robolectric.buildActivity(CarCheckOrderChooseCarAddCarSeries.class, series).setup().get();
        assertEquals("奥迪", ((TextView) seriesScreen.findViewById(R.id.carCheckOrderChooseCarAddCarSeriesTitle)).getText().toString());
    }
}
