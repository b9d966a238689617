/*
 * Robolectric tests that drive the password login, SMS login, registration, password reset and
 * logged-in-elsewhere screens against a stub backend. Before each test the Store is returned to a
 * fixed starting state in which member 1001 has mobile 13800000001 and password 123456. Tests read
 * sent SMS codes and stored members directly from the Store. Requests finish asynchronously, so
 * after a click Screens.waitFor polls until a toast, a finishing activity or new Store data
 * appears.
 */
package com.elverix.qushan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elverix.qushan.activity.LoginActivity;
import com.elverix.qushan.activity.LoginOnlyActivity;
import com.elverix.qushan.activity.RegisterActivity;
import com.elverix.qushan.activity.ResetPasswordActivity;
import com.elverix.qushan.fragment.CartFragment;
import com.elverix.qushan.fragment.MainFragment;
import com.elverix.qushan.util.MemberUtil;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Store;
import backend.StubServer;

/**
 * Logging in by password or SMS code, registering, resetting a forgotten password, and the notice
 * that the account logged in on another phone.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * This Store is shared with the stub server, so assertions can read what requests have stored.
     */
    private Store store;

    @Before
    public void backend() throws Exception {
        store = StubServer.start();
        store.reset();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        // performClick runs the listener at once, but any request it starts completes later, which
        // is why callers wait afterwards.
        activity.findViewById(id).performClick();
    }

    static void waitForToast(String text) throws InterruptedException {
        // Only the latest toast is checked, so an earlier toast with the same text also passes.
        Screens.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private String smsCode(String mobile) {
        // Reads the last code the server recorded for that mobile under sms; if none was sent, get
        // returns null and the call throws.
        return store.object("sms").get(mobile).getAsString();
    }

    @Test
    public void passwordLoginFromTheCartTabShowsTheCart() throws Exception {
        MainActivity main = Screens.startMain();
        click(main, R.id.cart_rb);
        // Tapping the cart tab while logged out starts LoginActivity for a result. The test starts
        // that same intent itself and later hands the result back to main.
        Intent asked = shadowOf(main).getNextStartedActivityForResult().intent;
        LoginActivity login = Screens.start(LoginActivity.class, asked);
        type(login, R.id.mobile_et, "13800000001");
        type(login, R.id.password_et, "123456");
        click(login, R.id.login_bt);
        Screens.waitFor(login::isFinishing);

        // Delivering the login's result code and idling the main looper lets main switch to the
        // cart tab before the asserts run.
        shadowOf(main).receiveResult(asked, shadowOf(login).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MemberUtil.isLogined(main));
        assertTrue(((RadioButton) main.findViewById(R.id.cart_rb)).isChecked());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.id_content) instanceof CartFragment);
        // A single token means this login stored exactly one session for member 1001.
        assertEquals(1, store.find("members", "id", "1001").getAsJsonArray("tokens").size());
    }

    @Test
    public void loginRefusesAnEmptyFieldAndAWrongPassword() throws Exception {
        LoginActivity login = Screens.start(LoginActivity.class, new Intent().putExtra("login_from", "back_main"));
        type(login, R.id.mobile_et, "13800000001");
        click(login, R.id.login_bt);
        // The empty-password check runs before any request is sent, so the toast is already there
        // without waiting.
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        type(login, R.id.password_et, "654321");
        click(login, R.id.login_bt);
        waitForToast("手机号或密码错误");
        assertFalse(login.isFinishing());
        assertFalse(MemberUtil.isLogined(login));
    }

    @Test
    public void smsLoginTakesTheCodeSent() throws Exception {
        LoginActivity login = Screens.start(LoginActivity.class, new Intent().putExtra("login_from", "back_main"));
        click(login, R.id.mobile_rl);
        TextView send = (TextView) login.findViewById(R.id.bt_send_code);
        assertTrue(send.isShown());
        type(login, R.id.mobile_et, "13800000002");
        click(login, R.id.bt_send_code);
        Screens.waitFor(() -> !send.isEnabled());
        String code = smsCode("13800000002");

        // Types a code that surely differs from the real one, so this first attempt must fail.
        type(login, R.id.password_et, code.equals("000000") ? "111111" : "000000");
        click(login, R.id.login_bt);
        waitForToast("验证码错误");
        type(login, R.id.password_et, code);
        click(login, R.id.login_bt);
        Screens.waitFor(login::isFinishing);
        assertEquals("1002", MemberUtil.getMemberInfo(login).getUserId());
        assertTrue(MemberUtil.isLogined(login));
    }

    @Test
    public void registerNeedsTheCodeAndANewMobileThenTheMemberCanLogIn() throws Exception {
        LoginActivity login = Screens.start(LoginActivity.class, new Intent().putExtra("login_from", "back_main"));
        click(login, R.id.register_bt);
        Activity register = Screens.follow(login);
        assertTrue(register instanceof RegisterActivity);
        type(register, R.id.mobile_et, "13800000001");
        click(register, R.id.bt_send_code);
        // sms appears in the Store only after the send-code request reaches the server, so the
        // code can be read next.
        Screens.waitFor(() -> store.root.has("sms"));
        type(register, R.id.mobile_code_et, smsCode("13800000001"));
        type(register, R.id.password_et, "abcdef");
        click(register, R.id.register_bt);
        waitForToast("该手机号已注册");

        // The password field keeps abcdef from the first attempt, so only the mobile and the code
        // change.
        type(register, R.id.mobile_et, "13900000009");
        click(register, R.id.bt_send_code);
        Screens.waitFor(() -> store.object("sms").has("13900000009"));
        type(register, R.id.mobile_code_et, smsCode("13900000009"));
        click(register, R.id.register_bt);
        waitForToast("注册成功");
        assertTrue(register.isFinishing());

        // Back on the still-open login screen, the new member logs in with the password set at
        // registration.
        type(login, R.id.mobile_et, "13900000009");
        type(login, R.id.password_et, "abcdef");
        click(login, R.id.login_bt);
        Screens.waitFor(login::isFinishing);
        assertEquals(store.find("members", "mobile", "13900000009").get("id").getAsString(),
                MemberUtil.getMemberInfo(login).getUserId());
    }

    @Test
    public void resetPasswordReplacesTheOldOne() throws Exception {
        LoginActivity login = Screens.start(LoginActivity.class, new Intent().putExtra("login_from", "back_main"));
        click(login, R.id.forget_tv);
        Activity reset = Screens.follow(login);
        assertTrue(reset instanceof ResetPasswordActivity);
        type(reset, R.id.mobile_et, "13800000001");
        click(reset, R.id.bt_send_code);
        Screens.waitFor(() -> store.root.has("sms"));
        type(reset, R.id.phone_code_et, smsCode("13800000001"));
        type(reset, R.id.password_et, "new-pass");
        type(reset, R.id.sure_password_et, "new-pass2");
        click(reset, R.id.sure_reset_bt);
        // The mismatch is caught on the device, before any request is sent.
        assertEquals("两次填写密码不一致", ShadowToast.getTextOfLatestToast());
        type(reset, R.id.sure_password_et, "new-pass");
        click(reset, R.id.sure_reset_bt);
        // Success shows a dialog; the test waits until it is showing with its confirm button and
        // then clicks that button.
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.sure_tv) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_tv).performClick();
        Screens.waitFor(reset::isFinishing);

        type(login, R.id.mobile_et, "13800000001");
        type(login, R.id.password_et, "123456");
        click(login, R.id.login_bt);
        // The old password must no longer work after the reset.
        waitForToast("手机号或密码错误");
        type(login, R.id.password_et, "new-pass");
        click(login, R.id.login_bt);
        Screens.waitFor(login::isFinishing);
    }

    @Test
    public void loggingInOnAnotherPhoneSendsThisOneToLoginOnlyWhereItLogsInAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // android_id is set before app.onCreate, so the app starts with phone-1 as its device id,
        // which the server keeps as the token alias.
        Settings.System.putString(app.getContentResolver(), "android_id", "phone-1");
        app.onCreate();
        MainActivity main = Screens.startMain();
        Screens.login(main, R.id.personal_rb, "13800000001", "123456");
        // Clears the activities started during login, so the next one seen is caused by the other
        // phone's login.
        shadowOf(app).clearNextStartedActivities();

        // A login sent straight to the server with alias phone-2 plays the other phone; its
        // response must contain user_id.
        HttpURLConnection otherPhone = (HttpURLConnection) new URL("https://api.shop.example/Auth/login").openConnection();
        otherPhone.setDoOutput(true);
        otherPhone.getOutputStream().write("mobile=13800000001&password=123456&Alias=phone-2".getBytes(StandardCharsets.UTF_8));
        assertTrue(new String(otherPhone.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("user_id"));
        // The app reacts asynchronously, so the test waits until it starts an activity, which must
        // be LoginOnlyActivity.
        Screens.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent pushed = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginOnlyActivity.class.getName(), pushed.getComponent().getClassName());
        Activity only = Screens.start(LoginOnlyActivity.class, pushed);
        assertTrue(((TextView) only.findViewById(R.id.content_tv)).getText().toString().contains("在另一台手机登录"));

        click(only, R.id.login_agin_tv);
        ActivityController<LoginActivity> again =
                Robolectric.buildActivity(LoginActivity.class, shadowOf(only).getNextStartedActivity()).setup();
        // When opened from LoginOnly, the login screen hides its back button.
        assertFalse(again.get().findViewById(R.id.back_iv).isShown());
        type(again.get(), R.id.mobile_et, "13800000001");
        type(again.get(), R.id.password_et, "123456");
        click(again.get(), R.id.login_bt);
        Screens.waitFor(again.get()::isFinishing);
        again.destroy();
        assertTrue(MemberUtil.isLogined(app));
        // After logging in again, the member's first token carries this phone's alias, phone-1.
        assertEquals("phone-1", store.find("members", "id", "1001").getAsJsonArray("tokens")
                .get(0).getAsJsonObject().get("alias").getAsString());
    }

    @Test
    public void leavingLoginOnlyForgetsTheMemberAndOpensLogin() throws Exception {
        MainActivity main = Screens.startMain();
        Screens.login(main, R.id.personal_rb, "13800000001", "123456");
        Activity only = Screens.start(LoginOnlyActivity.class, new Intent());
        // Leaving LoginOnly by its back button must log the member out and open the login screen.
        click(only, R.id.tv_back);
        assertTrue(Screens.follow(only) instanceof LoginActivity);
        assertFalse(MemberUtil.isLogined(only));
    }
}
