package com.elverix.qushan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * Test helper: starts screens as the launcher and the app's own intents do, and writes what a
 * screen shows (its visible texts and a PNG) under target/screens.
 */
public final class Screens {
    static final File DIR = new File("target/screens");

    private Screens() {
    }

    static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.elverix.qushan", WelcomeActivity.class.getName());
    }

    /** A later run from the launcher: the splash, then MainActivity after 1.5 s. */
    static MainActivity startMain() throws Exception {
        com.elverix.qushan.util.SharedPreferencesUtil.saveWelcomeState(
                org.robolectric.RuntimeEnvironment.getApplication());
        Activity splash = start(WelcomeActivity.class, launcherIntent());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
        return (MainActivity) follow(splash);
    }

    /** Logs in from the tab that asks for it, as the user does; the tab then shows. */
    static void login(MainActivity main, int tab, String mobile, String password) throws Exception {
        main.findViewById(tab).performClick();
        Intent asked = shadowOf(main).getNextStartedActivityForResult().intent;
        Activity login = start(com.elverix.qushan.activity.LoginActivity.class, asked);
        ((android.widget.EditText) login.findViewById(R.id.mobile_et)).setText(mobile);
        ((android.widget.EditText) login.findViewById(R.id.password_et)).setText(password);
        login.findViewById(R.id.login_bt).performClick();
        waitFor(login::isFinishing);
        shadowOf(main).receiveResult(asked, shadowOf(login).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger drags down (dy > 0) or up over the view, in small steps. */
    static void pull(View view, int dy) {
        long now = android.os.SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = dy > 0 ? 20 : view.getHeight() - 20;
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 20; i++) {
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + i * 10,
                    android.view.MotionEvent.ACTION_MOVE, x, y + dy * i / 20f, 0));
        }
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 300, android.view.MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // android-async-http 1.4.3 gives all its threads one HttpContext, where HttpClient 4.5's
        // proxy-auth step reads the connection, which another thread's request may have released
        // ("Connection has been shut down"); no proxy is used here, so that step is taken out.
        ((org.apache.http.impl.client.DefaultHttpClient) QushanApplication.client.getHttpClient())
                .removeRequestInterceptorByClass(org.apache.http.client.protocol.RequestProxyAuthentication.class);
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Starts the activity that {@code from} asked for last, as the system would. */
    static Activity follow(Activity from) throws ClassNotFoundException {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
        }
        Class<? extends Activity> type =
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        return start(type, next);
    }

    /** Runs the main looper until {@code done} holds, while the backend answers (10 s at most). */
    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    /**
     * The data file's flash-sale slots end at 10:00, 20:00 and 00:00, and the app shows a slot with
     * less than a minute left as over: a test of the running slot's countdown waits for the next.
     */
    static void pastSlotsLastMinute() throws InterruptedException {
        int now = java.time.LocalTime.now().toSecondOfDay();
        for (int end : new int[] {10 * 3600, 20 * 3600, 24 * 3600}) {
            if (end - now > 0 && end - now <= 75) {
                Thread.sleep((end - now + 1) * 1000L);
            }
        }
    }

    /** A phone with WeChat installed: the package manager holds its package. */
    static void installWeChat() {
        android.content.pm.PackageInfo weChat = new android.content.pm.PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
    }

    /** The rows of a list or grid, or -1 before it has an adapter. */
    static int count(View list) {
        AdapterView<?> view = (AdapterView<?>) list;
        return view.getAdapter() == null ? -1 : view.getAdapter().getCount();
    }

    static int count(Activity activity, int id) {
        return count(activity.findViewById(id));
    }

    /** The text of the TextView {@code id} below {@code view}. */
    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The text of {@code id} in row {@code position} of the list, as its adapter draws it. */
    static String text(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** Whether a wait dialog (the app's "加载中..." while a request runs) is showing. */
    static boolean waiting() {
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof android.app.ProgressDialog && d.isShowing());
    }

    /** Runs the main looper until no wait dialog shows: the last request has been answered. */
    static void settled() throws InterruptedException {
        waitFor(() -> !waiting());
    }

    /** Waits for a dialog of {@code type} to show, and returns it. */
    static Dialog shown(Class<?> type) throws InterruptedException {
        waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> type.isInstance(d) && d.isShowing()));
        return ShadowDialog.getShownDialogs().stream().filter(d -> type.isInstance(d) && d.isShowing()).findFirst().get();
    }

    /** The screen that {@code from} started for a result has finished: its result goes back. */
    static void returnTo(Activity from, Activity finished) throws InterruptedException {
        waitFor(finished::isFinishing);
        shadowOf(from).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Writes NAME.txt (visible texts) and NAME.png of the activity's window; returns the texts. */
    static List<String> record(Activity activity, String name) throws IOException {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        List<String> texts = texts(root);
        DIR.mkdirs();
        Files.write(new File(DIR, name + ".txt").toPath(),
                (activity.getClass().getSimpleName() + "\n" + String.join("\n", texts) + "\n")
                        .getBytes(StandardCharsets.UTF_8));
        int width = Math.max(root.getWidth(), 1);
        int height = Math.max(root.getHeight(), 1);
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream(new File(DIR, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        return texts;
    }
}
