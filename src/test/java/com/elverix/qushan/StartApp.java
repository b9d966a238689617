package com.elverix.qushan;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

import backend.StubServer;

/**
 * The program's start (README): launches WelcomeActivity as the launcher does, twice (a first run
 * with the guide, then a later run with the splash), and writes what each screen shows under
 * target/screens. Not one of the tests: run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer.start();
        Activity welcome = Screens.start(WelcomeActivity.class, Screens.launcherIntent());
        ViewPager pager = (ViewPager) welcome.findViewById(R.id.pager);
        for (int page = 0; page < 3; page++) {
            pager.setCurrentItem(page, false);
            Screens.record(welcome, "1-guide-page-" + (page + 1));
        }
        welcome.findViewById(R.id.go_main_iv).performClick();
        Activity main = Screens.follow(welcome);
        Screens.waitFor(() -> main.findViewById(R.id.goods_gridview).isShown());
        Screens.record(main, "2-main-first-run");

        Activity splash = Screens.start(WelcomeActivity.class, Screens.launcherIntent());
        Screens.record(splash, "3-splash");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Activity later = Screens.follow(splash);
        Screens.waitFor(() -> later.findViewById(R.id.goods_gridview).isShown());
        Screens.record(later, "4-main-later-run");
        for (int tab : new int[] {R.id.buy_rb, R.id.check_goods_rb, R.id.cart_rb, R.id.personal_rb}) {
            later.findViewById(tab).performClick();
            long answered = System.currentTimeMillis() + 1500; // the tab's backend answers arrive
            Screens.waitFor(() -> System.currentTimeMillis() > answered);
            String name = "5-tab-" + later.getResources().getResourceEntryName(tab);
            Screens.record(shadowOf(later).peekNextStartedActivity() == null ? later : Screens.follow(later), name);
        }
        System.out.println("Screens written to " + Screens.DIR.getAbsolutePath());
    }
}
