/*
 * Sets up process-wide shared state once, when the application starts. It covers the application
 * context, a typeface from assets, the screen width, the image loader and its display options, a
 * shared HTTP client, and JPush registration. Other code reads these through public static fields,
 * so they hold values only after onCreate has run.
 */
package com.elverix.qushan;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.provider.Settings;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.loopj.android.http.AsyncHttpClient;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Set;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class QushanApplication extends Application {
    public static Context mContext;
    public static ImageLoader imageLoader;
    public static DisplayImageOptions options;
    public static AsyncHttpClient client;
    public static Typeface typeface;
    public static int screenWidth;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        // createFromAsset throws if the font file is missing from assets.
        typeface = Typeface.createFromAsset(getAssets(), "font/liukai.ttf");
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        // Width in pixels of the default display, read once at startup; rotation does not update
        // it.
        screenWidth = wm.getDefaultDisplay().getWidth();
        imageLoader = ImageLoader.getInstance();
        // Images show a stub placeholder while loading, are cached in memory and on disk, are
        // decoded as ALPHA_8, and fade in over 1000 ms.
        options = new DisplayImageOptions.Builder().resetViewBeforeLoading()
                .showStubImage(R.mipmap.touming).cacheInMemory().cacheOnDisc()
                .bitmapConfig(Bitmap.Config.ALPHA_8).displayer(new FadeInBitmapDisplayer(1000)).build();
        // The loader must be initialised before any image is displayed through it.
        imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
        // Sets the browser-compatible hostname verifier on the default SSL socket factory, which
        // is shared across the process.
        SSLSocketFactory.getSocketFactory().setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        // The null check keeps a single client, with its header and 30-second timeout, if onCreate
        // runs again in the same process.
        if (client == null) {
            client = new AsyncHttpClient();
            client.addHeader("Auth-Key", "YOUR_AUTH_KEY");
            client.setTimeout(30 * 1000);
        }

        JPushInterface.setDebugMode(true); // 设置开启日志,发布时请关闭日志
        JPushInterface.init(this);    // 初始化 JPush

        // Registers the device's ANDROID_ID as the JPush alias; the callback only prints whether
        // registration returned code 0.
        String id = Settings.System.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        JPushInterface.setAlias(this, id, new TagAliasCallback() {
            @Override
            public void gotResult(int responseCode, String alias, Set<String> tags) {
                if (responseCode == 0) {
                    System.out.println("success");
                } else {
                    System.out.println("false");
                }
            }
        });


    }

    public QushanApplication() {
        super();
    }

    @Override
    public Context getApplicationContext() {
        return super.getApplicationContext();
    }
}
