// Stand-in for JPush's JPushInterface (cn.jpush.android.api), not the real push SDK.
// setAlias reports success (0) at once. Messages for the alias are fetched once a second from the
// stand-in backend, which plays the push service here (https://api.shop.example/push/<alias>), and
// are delivered as the push service does: the broadcast ACTION_MESSAGE_RECEIVED to the app,
// guarded by its permission <package>.permission.JPUSH_MESSAGE.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class JPushInterface {
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    private static final String PUSH_SERVICE = "https://api.shop.example/push/";

    private static volatile Context appContext;
    private static volatile String pushAlias;
    private static Thread poller;

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        appContext = context.getApplicationContext();
        pushAlias = alias;
        startPolling();
        if (callback != null) {
            callback.gotResult(0, alias, Collections.<String>emptySet());
        }
    }

    private static synchronized void startPolling() {
        if (poller != null) {
            return;
        }
        poller = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        Thread.sleep(1000);
                        if (pushAlias != null && !pushAlias.isEmpty()) {
                            deliver(pushAlias, appContext);
                        }
                    } catch (InterruptedException e) {
                        return;
                    } catch (Exception e) {
                        // the push service is not reachable now; try again
                    }
                }
            }
        }, "jpush-stand-in");
        poller.setDaemon(true);
        poller.start();
    }

    private static void deliver(String alias, Context context) throws Exception {
        String body;
        try (InputStream in = new URL(PUSH_SERVICE + URLEncoder.encode(alias, "UTF-8")).openStream()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        JSONArray messages = new JSONObject(body).getJSONArray("messages");
        for (int i = 0; i < messages.length(); i++) {
            Intent intent = new Intent(ACTION_MESSAGE_RECEIVED).setPackage(context.getPackageName())
                    .putExtra(EXTRA_MESSAGE, messages.getString(i));
            context.sendBroadcast(intent, context.getPackageName() + ".permission.JPUSH_MESSAGE");
        }
    }
}
