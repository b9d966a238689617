/*
 * Checks how the app opens, through the Screens helpers, against the stub backend. On a first run
 * the app pages through a three-page guide whose enter button shows only on the last page, and
 * entering leads to MainActivity on its home fragment. On a later run, once the welcome state is
 * saved, the splash shows and MainActivity starts only when 1.5 s have passed. While logged out,
 * three tabs start LoginActivity and keep the home fragment, and the buy tab starts nothing.
 */
package com.elverix.qushan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;

import com.elverix.qushan.activity.LoginActivity;
import com.elverix.qushan.fragment.MainFragment;
import com.elverix.qushan.util.SharedPreferencesUtil;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.StubServer;

/** The start: the guide on the first run, the splash later, and the tabs that need a login. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void backend() throws Exception {
        // Started once, before any test of the class runs, so every screen below sends its
        // requests to this backend.
        StubServer.start();
    }

    @Test
    public void firstRunShowsTheGuideThenMain() throws Exception {
        Activity welcome = Screens.start(WelcomeActivity.class, Screens.launcherIntent());
        ViewPager pager = (ViewPager) welcome.findViewById(R.id.pager);
        View enter = welcome.findViewById(R.id.go_main_iv);
        assertEquals(3, pager.getAdapter().getCount());
        // The enter button stays hidden on the first and second pages.
        assertFalse(enter.isShown());
        pager.setCurrentItem(1);
        // Idling the main looper lets the page change reach the listener that shows or hides the
        // button.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(enter.isShown());
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(enter.isShown());

        enter.performClick();
        assertTrue(welcome.isFinishing());
        MainActivity main = (MainActivity) Screens.follow(welcome);
        assertTrue(((RadioButton) main.findViewById(R.id.main_rb)).isChecked());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.id_content) instanceof MainFragment);
        assertFalse(SharedPreferencesUtil.getWelcomeState(main));
    }

    @Test
    public void laterRunShowsTheSplashThenMainAfterOneAndAHalfSeconds() throws Exception {
        SharedPreferencesUtil.saveWelcomeState(RuntimeEnvironment.getApplication());
        Activity splash = Screens.start(WelcomeActivity.class, Screens.launcherIntent());
        assertTrue(splash.findViewById(R.id.welcome_ly).isShown());
        assertFalse(splash.findViewById(R.id.viewpager_fl).isShown());

        // At 1400 ms nothing has started yet; the next 100 ms reaches the 1.5 s mark, and
        // MainActivity follows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(Screens.follow(splash) instanceof MainActivity);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void loggedOutThePickUpCartAndMeTabsOpenLogin() throws Exception {
        SharedPreferencesUtil.saveWelcomeState(RuntimeEnvironment.getApplication());
        // MainActivity is started directly with an empty intent, without the splash.
        MainActivity main = Screens.start(MainActivity.class, new Intent());
        for (int tab : new int[] {R.id.check_goods_rb, R.id.cart_rb, R.id.personal_rb}) {
            main.findViewById(tab).performClick();
            // getNextStartedActivity removes the intent it returns, so each tab's check sees only
            // the start caused by its own click.
            Intent login = shadowOf(main).getNextStartedActivity();
            assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
            assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.id_content) instanceof MainFragment);
        }
        main.findViewById(R.id.buy_rb).performClick();
        // The buy tab starts no screen, so it needs no login.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
