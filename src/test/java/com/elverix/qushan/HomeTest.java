/*
 * Robolectric tests of the Home tab and of the update check, run against a stub backend that each
 * test resets. They edit the store's home, goods and version JSON, then start or reload the main
 * screen and assert on the views and lists it fills. The update tests also grant storage
 * permission and mount external storage before the screen starts, because the download writes an
 * APK file whose length is checked in the install intent.
 */
package com.elverix.qushan;

import static com.elverix.qushan.Screens.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.elverix.qushan.view.dialog.UpdateAppDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import backend.Store;
import backend.StubServer;

/** The Home tab filled from the backend, and the update check that MainActivity makes. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private Store store;

    @Before
    public void backend() throws Exception {
        store = StubServer.start();
        // Resetting the store gives each test the default home, goods and version data that the
        // assertions below count on.
        store.reset();
    }

    private static Dialog updateDialog() throws InterruptedException {
        // The test waits until an UpdateAppDialog is among the shown dialogs, then returns the
        // first one found.
        Screens.waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof UpdateAppDialog));
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof UpdateAppDialog).findFirst().get();
    }

    @Test
    public void homeShowsTheStoresSectionsAndPullDownReloadsThem() throws Exception {
        Screens.pastSlotsLastMinute();
        MainActivity main = Screens.startMain();
        // A home that has finished loading shows five recommended goods.
        Screens.waitFor(() -> count(main, R.id.goods_gridview) == 5);
        List<String> texts = Screens.texts(main.getWindow().getDecorView());
        assertTrue(texts.contains("满99元包邮"));
        assertTrue(texts.contains("冷鲜猪里脊"));
        // the banner loops over two copies of the store's two adverts
        assertEquals(4, ((ViewPager) main.findViewById(R.id.vp_main)).getAdapter().getCount());
        assertEquals(2, count(main, R.id.specials_listview));
        // The flash-sale timer on Home is visible after the load.
        assertTrue(main.findViewById(R.id.timerView).isShown());

        // Marking goods 5 as recommended is what raises the grid from five to six after the
        // reload.
        store.find("goods", "id", "5").addProperty("recommand", true);
        store.find("goods", "id", "5").addProperty("title", "新西兰奇异果 status"); // the word is no error
        JsonObject notice = new JsonObject();
        notice.addProperty("title", "端午节照常配送");
        JsonArray notices = new JsonArray();
        notices.add(notice);
        store.object("home").add("notice", notices);
        // A positive distance pulls down to reload; the other screens pull up with negative
        // distances to load more.
        Screens.pull(main.findViewById(R.id.refreshableView), 600);
        Screens.waitFor(() -> count(main, R.id.goods_gridview) == 6);
        // the reload shows the adverts and notices once each, the store's as they are now
        assertEquals(4, ((ViewPager) main.findViewById(R.id.vp_main)).getAdapter().getCount());
        ViewFlipper ticker = (ViewFlipper) main.findViewById(R.id.gundong_viewFilpper);
        // The store now holds one notice, yet the flipper gets two children, and both show that
        // notice's title.
        Screens.waitFor(() -> ticker.getChildCount() == 2);
        assertEquals("端午节照常配送", Screens.text(ticker.getChildAt(0), R.id.notice_tv));
        assertEquals("端午节照常配送", Screens.text(ticker.getChildAt(1), R.id.notice_tv));

        // a reload with no notices left stops the ticker, which has nothing more to show
        store.object("home").add("notice", new JsonArray());
        // Turning goods 5 back to not recommended returns the grid to five, which shows that this
        // reload has landed.
        store.find("goods", "id", "5").addProperty("recommand", false);
        Screens.pull(main.findViewById(R.id.refreshableView), 600);
        Screens.waitFor(() -> count(main, R.id.goods_gridview) == 5);
        Thread.sleep(4100);
        // Idling the main looper after the sleep runs the callbacks that came due, so an exception
        // in any of them fails the test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theFlashSaleCountdownReachingZeroReloadsTheHome() throws Exception {
        MainActivity main = Screens.startMain();
        Screens.waitFor(() -> count(main, R.id.goods_gridview) == 5);
        JsonObject session = store.object("home").getAsJsonArray("limit_sessions").get(0).getAsJsonObject();
        DateTimeFormatter time = DateTimeFormatter.ofPattern("HH:mm:ss");
        // The only remaining slot starts five seconds from now and ends an hour later, so the hint
        // must show the start wording first and then switch to the end wording.
        session.addProperty("start", LocalTime.now().plusSeconds(5).format(time));
        session.addProperty("end", LocalTime.now().plusHours(1).format(time));
        // Index 2 is removed before index 1 so that the lower index still points at the intended
        // entry.
        store.object("home").getAsJsonArray("limit_sessions").remove(2);
        store.object("home").getAsJsonArray("limit_sessions").remove(1);
        Screens.pull(main.findViewById(R.id.refreshableView), 600);
        TextView hint = (TextView) main.findViewById(R.id.timer_hint_tv);
        Screens.waitFor(() -> hint.getText().toString().equals("限时抢菜距开始"));
        Screens.waitFor(() -> hint.getText().toString().equals("限时抢菜距结束"));
    }

    @Test
    public void aNewerVersionIsDownloadedWithProgressAndHandedToTheInstaller() throws Exception {
        store.object("version").addProperty("latest_version", "1.2.0");
        // The write permission and a mounted external storage are set before the screen starts, so
        // the download has somewhere to write.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = Screens.startMain();
        Dialog update = updateDialog();
        // The back button shows, so this update can be put off; compare the forced case below.
        assertTrue(update.findViewById(R.id.tv_back).isShown());

        // Confirming starts the download, and the test waits for the install intent the screen
        // then starts.
        update.findViewById(R.id.login_agin_tv).performClick();
        Screens.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK file in the intent's data path must be exactly apk_size bytes long, so the whole
        // body was written.
        assertEquals(store.object("version").get("apk_size").getAsLong(), new File(install.getData().getPath()).length());
        // Once it hands the file to the installer, the main screen is finishing.
        assertTrue(main.isFinishing());
    }

    @Test
    public void aFailedDownloadClosesItsProgressAndAShortOneIsStillInstalled() throws Exception {
        store.object("version").addProperty("latest_version", "1.2.0");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Without apk_size the download fails: the HTTP error toast shows, the progress is gone
        // and main stays open.
        store.object("version").remove("apk_size");
        MainActivity main = Screens.startMain();
        Screens.shown(UpdateAppDialog.class).findViewById(R.id.login_agin_tv).performClick();
        AccountTest.waitForToast(main.getString(R.string.http_error));
        assertFalse(Screens.waiting());
        assertFalse(main.isFinishing());

        // fewer than a hundred blocks of 1 KB
        store.object("version").addProperty("apk_size", 5000);
        MainActivity again = Screens.startMain();
        Screens.shown(UpdateAppDialog.class).findViewById(R.id.login_agin_tv).performClick();
        Screens.waitFor(again::isFinishing);
        // The 5000-byte file is written and handed over in full.
        assertEquals(5000, new File(shadowOf(again).getNextStartedActivity().getData().getPath()).length());
    }

    @Test
    public void aForcedUpdateCannotBeDismissed() throws Exception {
        store.object("version").addProperty("latest_version", "1.2.0");
        // With is_must_update set to 1, the dialog hides its back button and cannot be cancelled.
        store.object("version").addProperty("is_must_update", 1);
        Screens.startMain();
        Dialog update = updateDialog();
        assertFalse(update.findViewById(R.id.tv_back).isShown());
        assertFalse(shadowOf(update).isCancelable());
    }
}
