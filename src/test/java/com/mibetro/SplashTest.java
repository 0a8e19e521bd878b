/*
 * Checks where the splash screen leads: the first launch goes to the guide, and once a guide
 * screen has been created and destroyed, a later launch goes to main. nextAfterSplash builds a
 * fresh splash each time, lets the main looper run, and reads the class of the activity the splash
 * started.
 */
package com.mibetro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.mibetro.activity.GuideActivity;
import com.mibetro.activity.MainActivity;
import com.mibetro.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    private String nextAfterSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances the simulated clock by one second so anything the splash posts to the main
        // looper within that time runs; without it no started activity would be recorded yet.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void firstBootShowsGuideThenLaterBootsGoToMain() {
        assertEquals(GuideActivity.class.getName(), nextAfterSplash());
        // The guide goes through its whole lifecycle before the second splash, so whatever it
        // records on the way is already there when the next launch decides where to go.
        Robolectric.buildActivity(GuideActivity.class).setup().destroy();
        assertEquals(MainActivity.class.getName(), nextAfterSplash());
    }
}
