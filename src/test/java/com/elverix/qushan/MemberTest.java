/*
 * Drives the app's main screen under Robolectric against a stub server whose Store holds the data,
 * with a member logged in before each test. Each test reaches a screen by clicking in the current
 * activity and following the activity it starts with Screens.follow. It then checks widgets,
 * dialogs or toasts, and reads the Store back to confirm what the app's requests changed. The
 * Store is reset in the @Before, so edits a test makes to members, version or invite do not reach
 * the next test.
 */
package com.elverix.qushan;

import static com.elverix.qushan.AccountTest.click;
import static com.elverix.qushan.AccountTest.type;
import static com.elverix.qushan.AccountTest.waitForToast;
import static com.elverix.qushan.Screens.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elverix.qushan.activity.AboutUsActivity;
import com.elverix.qushan.activity.HtmlWebViewActivity;
import com.elverix.qushan.activity.LoginActivity;
import com.elverix.qushan.activity.SettingActivity;
import com.elverix.qushan.activity.UpdatePasswordActivity;
import com.elverix.qushan.constant.UrlConstant;
import com.elverix.qushan.fragment.MainFragment;
import com.elverix.qushan.util.MemberUtil;
import com.elverix.qushan.view.dialog.GoodsShareDialog;
import com.elverix.qushan.view.dialog.MainQiandaoDialog;
import com.elverix.qushan.view.dialog.UpdateAppDialog;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import backend.Store;
import backend.StubServer;

/**
 * What a logged-in member does: settings, password change, logout, check-in, the cart badge and
 * sharing the invite.
 */
@RunWith(RobolectricTestRunner.class)
public class MemberTest {
    /**
     * Backing data of the stub server. Tests seed it, for example latest_version and apk_size, and
     * read it back to check what the app sent.
     */
    private Store store;
    private MainActivity main;

    @Before
    public void loggedIn() throws Exception {
        // The server is started before the app so its first requests get answers. The reset on
        // every run undoes earlier tests' changes, such as a new password or emptied tokens.
        store = StubServer.start();
        store.reset();
        main = Screens.startMain();
        // Login goes through the personal tab with password 123456, which
        // changePasswordChecksTheOldOne relies on as the correct old password.
        Screens.login(main, R.id.personal_rb, "13800000001", "123456");
    }

    private Activity settings() throws Exception {
        // Waiting until setting_rl is present and shown keeps the click from landing before the
        // logged-in layout is visible.
        Screens.waitFor(() -> main.findViewById(R.id.setting_rl) != null && main.findViewById(R.id.setting_rl).isShown());
        click(main, R.id.setting_rl);
        Activity settings = Screens.follow(main);
        assertTrue(settings instanceof SettingActivity);
        return settings;
    }

    @Test
    public void changePasswordChecksTheOldOne() throws Exception {
        Activity settings = settings();
        click(settings, R.id.update_password_rl);
        Activity update = Screens.follow(settings);
        assertTrue(update instanceof UpdatePasswordActivity);
        type(update, R.id.old_password_et, "wrong1");
        type(update, R.id.new_password_et, "secret9");
        type(update, R.id.sure_password_et, "secret9");
        click(update, R.id.save_bt);
        // A wrong old password only raises this toast. The screen stays open and keeps the new
        // passwords, so only the old field is retyped.
        waitForToast("原密码错误");
        type(update, R.id.old_password_et, "123456");
        click(update, R.id.save_bt);
        // The confirmation dialog comes only after an accepted change; pressing sure finishes the
        // screen. The stored password proves the request reached the server.
        shown(com.elverix.qushan.view.dialog.SureDialog.class).findViewById(R.id.sure_tv).performClick();
        Screens.waitFor(update::isFinishing);
        assertEquals("secret9", store.find("members", "id", "1001").get("password").getAsString());
    }

    @Test
    public void logoutForgetsTheMemberAndShowsHome() throws Exception {
        Activity settings = settings();
        click(settings, R.id.exit_bt);
        waitForToast("退出成功!");
        assertTrue(settings.isFinishing());
        // Idling runs work posted after settings finished, so the login state, tab and fragment
        // are current before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MemberUtil.isLogined(main));
        // Logout must also drop the member's tokens on the server, not only the local state.
        assertEquals(0, store.find("members", "id", "1001").getAsJsonArray("tokens").size());
        assertTrue(((RadioButton) main.findViewById(R.id.main_rb)).isChecked());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.id_content) instanceof MainFragment);

        // With nobody logged in, the cart tab starts the login screen for a result.
        click(main, R.id.cart_rb);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void settingsClearTheCacheAndOpenTheTermsPage() throws Exception {
        Activity settings = settings();
        TextView size = (TextView) settings.findViewById(R.id.size_tv);
        assertFalse(size.getText().toString().isEmpty());
        click(settings, R.id.clear_cache_rl);
        // Clearing the cache rewrites the size label at once, with no server round trip.
        assertEquals("0M", size.getText().toString());

        click(settings, R.id.service_rl);
        Activity page = Screens.follow(settings);
        assertTrue(page instanceof HtmlWebViewActivity);
        assertEquals("服务条款", ((TextView) page.findViewById(R.id.title_tv)).getText().toString());
        String url = shadowOf((WebView) page.findViewById(R.id.html_webview)).getLastLoadedUrl();
        assertEquals(UrlConstant.TERMS_OF_SERVICE_URL, url);
        // The loaded URL is also fetched directly, to show that it serves a page containing the
        // same title text.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("服务条款"));
        }
    }

    @Test
    public void aboutShowsTheVersionAndChecksForUpdates() throws Exception {
        Activity settings = settings();
        click(settings, R.id.about_us_rl);
        Activity about = Screens.follow(settings);
        assertTrue(about instanceof AboutUsActivity);
        assertEquals("版本号:1.1.1", ((TextView) about.findViewById(R.id.version_tv)).getText().toString());
        click(about, R.id.lookfor_bt);
        Dialog latest = shown(com.elverix.qushan.view.dialog.SureDialog.class);
        assertEquals("当前已是最新版本!", ((TextView) latest.findViewById(R.id.content_tv)).getText().toString());
        latest.dismiss();

        // A newer latest_version makes the next check offer an update. With apk_size removed, the
        // download must end in the http_error toast with Screens.waiting false.
        store.object("version").addProperty("latest_version", "1.2.0");
        // The update path is exercised with external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        store.object("version").remove("apk_size");
        click(about, R.id.lookfor_bt);
        shown(UpdateAppDialog.class).findViewById(R.id.login_agin_tv).performClick();
        waitForToast(about.getString(R.string.http_error));
        assertFalse(Screens.waiting());

        // fewer than a hundred blocks of 1 KB
        store.object("version").addProperty("apk_size", 5000);
        click(about, R.id.lookfor_bt);
        // Clearing earlier started activities means the wait below sees only the intent this
        // download starts.
        shadowOf(about).clearNextStartedActivities();
        shown(UpdateAppDialog.class).findViewById(R.id.login_agin_tv).performClick();
        Screens.waitFor(() -> shadowOf(about).peekNextStartedActivity() != null);
        // The started intent's data points at the saved file, whose length must equal the 5000
        // given as apk_size.
        assertEquals(5000, new File(shadowOf(about).getNextStartedActivity().getData().getPath()).length());
        assertFalse(Screens.waiting());
    }

    @Test
    public void homeChecksInOnceADayAndTheBadgeShowsTheCartCount() throws Exception {
        click(main, R.id.main_rb);
        Dialog checkin = shown(MainQiandaoDialog.class);
        // The first home visit of the day shows the check-in dialog, and the stored credit must
        // then read 105.
        assertEquals("5", ((TextView) checkin.findViewById(R.id.today_num)).getText().toString());
        assertEquals(105, store.find("members", "id", "1001").get("credit").getAsInt());
        checkin.dismiss();
        // the badge stands beside the tab bar, in the frame that BadgeView puts around it
        View tabs = (View) main.findViewById(R.id.bottom_fl).getParent();
        // Screens.texts gathers the texts under the tab bar's parent. A 3 appearing there means
        // the cart count was drawn into the badge.
        Screens.waitFor(() -> Screens.texts(tabs).contains("3"));

        // Leaving home and returning brings MainFragment back. The sleep and idle give any second
        // check-in request time to answer.
        click(main, R.id.buy_rb);
        click(main, R.id.main_rb);
        Screens.waitFor(() -> ((MainFragment) main.getSupportFragmentManager().findFragmentById(R.id.id_content)) != null);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one check-in dialog across both visits proves the second visit did not check in
        // again.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof MainQiandaoDialog).count());
        assertNotEquals(0, store.find("members", "id", "1001").getAsJsonObject("checkin").get("days").getAsInt());
    }

    @Test
    public void homeSharesTheInviteToAWeChatChat() throws Exception {
        click(main, R.id.main_rb);
        // The check-in dialog pops on the first home visit, so it is dismissed before the share
        // icon is tapped.
        shown(MainQiandaoDialog.class).dismiss();
        Screens.installWeChat();
        // SENT records the requests handed to the WeChat API. Clearing it first makes index 0 this
        // share.
        WXAPIFactory.SENT.clear();
        click(main, R.id.message_iv);
        Dialog share = shown(GoodsShareDialog.class);
        share.findViewById(R.id.share_wx_rl).performClick();
        Screens.waitFor(() -> !WXAPIFactory.SENT.isEmpty());
        SendMessageToWX.Req sent = (SendMessageToWX.Req) WXAPIFactory.SENT.get(0);
        // A chat share uses the session scene. The webpage URL and title must come straight from
        // the server's invite object.
        assertEquals(SendMessageToWX.Req.WXSceneSession, sent.scene);
        assertEquals(store.object("invite").get("url").getAsString(), ((WXWebpageObject) sent.message.mediaObject).webpageUrl);
        assertEquals(store.object("invite").get("title").getAsString(), sent.message.title);
    }
}
