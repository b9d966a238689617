/*
 * Configures WebViews for the app's three display paths and turns page-supplied route names into
 * native screens. contentWebView renders an HTML string in place. The two urlWebView overloads
 * load a remote address behind a wait dialog that DialogUtil shows before loading and hides from
 * onPageFinished; the four-argument one also adds a WebChromeClient and exposes a Java object to
 * page scripts. The intentNative overloads map a type string to an Activity launch, sending users
 * who are not logged in to LoginActivity for member screens; callers pass a ParamInfo when the
 * target needs an id or type from it.
 */
package com.elverix.qushan.util;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elverix.qushan.MainActivity;
import com.elverix.qushan.activity.CrazyBuyGoodsActivity;
import com.elverix.qushan.activity.GetMoneyActivity;
import com.elverix.qushan.activity.GoodsDetailActivity;
import com.elverix.qushan.activity.LoginActivity;
import com.elverix.qushan.activity.LuzhuShopActivity;
import com.elverix.qushan.activity.MyCouponActivity;
import com.elverix.qushan.activity.MyWorkActivity;
import com.elverix.qushan.activity.RechargeActivity;
import com.elverix.qushan.activity.RecommendGoodsActivity;
import com.elverix.qushan.activity.ReleaseWorkActivity;
import com.elverix.qushan.activity.SaleGoodsActivity;
import com.elverix.qushan.activity.SpecialsActivity;
import com.elverix.qushan.info.mainFragment.ParamInfo;

public class WebviewUtil {
    /**
     * Renders a ready HTML string rather than fetching a URL, so no wait dialog is shown, and the
     * context parameter is not read. All settings are applied before the load call, so the first
     * layout already uses them.
     */
    public static void contentWebView(String content, WebView mHtmlWebview, Context context) {
        WebSettings webSettings = mHtmlWebview.getSettings();
        webSettings.setJavaScriptEnabled(true);// 允许执行js代码
        webSettings.setDefaultTextEncodingName("UTF-8");// 文本编码
        // Each setter keeps only its last value, so these true calls are replaced by the false
        // calls on the next two lines and zoom ends up off.
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);
        // 关闭webview中缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 隐藏原生的缩放控件
        webSettings.setDisplayZoomControls(false);
        // Wide viewport with overview mode lets the HTML lay out at its viewport-meta or wide
        // width and then zooms out to fit the view; urlWebView turns wide viewport off instead.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // LARGEST enlarges the injected text, and SINGLE_COLUMN narrows columns to the screen
        // width, so long content reads without sideways scrolling.
        webSettings.setTextSize(WebSettings.TextSize.LARGEST);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // setMixedContentMode exists only from API 21 (Lollipop), so older devices skip it and
        // keep their platform default; ALWAYS_ALLOW lets this content pull insecure sub-resources
        // freely.
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        mHtmlWebview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // A null base URL makes relative links and resources resolve against about:blank, so the
        // supplied HTML needs absolute addresses for images and links to load.
        mHtmlWebview.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
        // The client's onPageFinished is empty; installing any WebViewClient still matters,
        // because link taps then load inside this WebView instead of being handed to an external
        // browser.
        mHtmlWebview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
            }
        });
    }

    /**
     * Loads a remote page behind a modal wait dialog. Unlike contentWebView, it keeps the page at
     * device width (wide viewport off) and, from API 21, blocks http sub-resources on https pages.
     */
    public static void urlWebView(String url, WebView mHtmlWebview, Context context) {
        WebSettings webSettings = mHtmlWebview.getSettings();
        webSettings.setJavaScriptEnabled(true);// 允许执行js代码
        // Plugins are switched off so embedded plugin content on the remote page does not run.
        webSettings.setPluginState(WebSettings.PluginState.OFF);
        webSettings.setDefaultTextEncodingName("UTF-8");// 文本编码
        // 隐藏原生的缩放控件
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setUseWideViewPort(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        mHtmlWebview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // The dialog goes up before loadUrl so it covers the whole load; it comes down only in
        // onPageFinished, so a page that never finishes leaves it showing.
        DialogUtil.showHubWaitDialog(context, "加载中...");
        mHtmlWebview.loadUrl(url);
        // This client stays on the WebView, so the hide call runs for every later page finish in
        // it too, including links the user follows.
        mHtmlWebview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                DialogUtil.hideHubWaitDialog();
            }
        });
    }

    /**
     * Same load-and-wait flow as the three-argument overload, with three additions: scripts may
     * open windows on their own, a default WebChromeClient is installed, and the given object is
     * reachable from page script. Mixed content uses compatibility mode, which lets some insecure
     * content such as images through while blocking the rest.
     */
    public static void urlWebView(final String url, final WebView mHtmlWebview, Context
            context, Object jsObj) {
        WebSettings webSettings = mHtmlWebview.getSettings();
        webSettings.setJavaScriptEnabled(true);// 允许执行js代码
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setPluginState(WebSettings.PluginState.OFF);
        webSettings.setDefaultTextEncodingName("UTF-8");// 文本编码
        // 隐藏原生的缩放控件
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setUseWideViewPort(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        mHtmlWebview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        DialogUtil.showHubWaitDialog(context, "加载中...");
        mHtmlWebview.loadUrl(url);
        mHtmlWebview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                DialogUtil.hideHubWaitDialog();
            }
        });
        // Without a WebChromeClient, JavaScript dialogs such as alert have no handler and do not
        // appear.
        mHtmlWebview.setWebChromeClient(new WebChromeClient());
        // Page scripts reach the object as window.jsObj; on API 17 and later only its methods
        // annotated with @JavascriptInterface are exposed.
        mHtmlWebview.addJavascriptInterface(jsObj, "jsObj");
    }

    /**
     * Compares type against fixed route names in order and starts the matching screen. An
     * unmatched type does nothing, and a null type throws NullPointerException from equals.
     * mParamInfo is read only for ShopDetail, Tags and Specials, so it may be null for every other
     * type.
     */
    public static void intentNative(Context context, String type, ParamInfo mParamInfo) {
        if (type.equals("ShopDetail")) {
            Intent intent = new Intent(context, GoodsDetailActivity.class);
            intent.putExtra("goods_detail_id", mParamInfo.getId());
            context.startActivity(intent);
        } else if (type.equals("Shop")) {
            // The go_buy broadcast is sent before MainActivity is started, so any receiver
            // registered for that action gets it alongside the launch; the broadcast carries no
            // extras.
            Intent intent = new Intent();
            intent.setAction("go_buy");
            context.sendBroadcast(intent);
            Intent mainIntent = new Intent(context, MainActivity.class);
            context.startActivity(mainIntent);
        } else if (type.equals("CreditsShop")) {
            // 露珠商城
            if (MemberUtil.isLogined(context)) {
                // This and each member-only route below share one shape: when MemberUtil.isLogined
                // is false, LoginActivity opens with login_from set to otherActivity in place of
                // the requested screen, and the requested route is not passed along.
                Intent intent = new Intent(context, LuzhuShopActivity.class);
                context.startActivity(intent);
            } else {
                Intent intent = new Intent(context, LoginActivity.class);
                intent.putExtra("login_from", "otherActivity");
                context.startActivity(intent);
            }
        } else if (type.equals("Tags")) {
            Intent intent = new Intent(context, RecommendGoodsActivity.class);
            // Tags passes ParamInfo's type, not its id, under the extra key type.
            intent.putExtra("type", mParamInfo.getType());
            context.startActivity(intent);
        } else if (type.equals("DailySpecials")) {
            // 每日特惠
            Intent intent = new Intent(context, SaleGoodsActivity.class);
            context.startActivity(intent);
        } else if (type.equals("Specials")) {
            // 专场
            Intent intent = new Intent(context, SpecialsActivity.class);
            // Specials uses the key id, while ShopDetail uses goods_detail_id, so each target
            // Activity reads its own key.
            intent.putExtra("id", mParamInfo.getId());
            context.startActivity(intent);
        } else if (type.equals("MemberRecharge")) {
            // 充值
            if (MemberUtil.isLogined(context)) {
                Intent intent = new Intent(context, RechargeActivity.class);
                context.startActivity(intent);
            } else {
                Intent intent = new Intent(context, LoginActivity.class);
                intent.putExtra("login_from", "otherActivity");
                context.startActivity(intent);
            }
        } else if (type.equals("MemberMyCoupons")) {
            // 我的优惠券
            if (MemberUtil.isLogined(context)) {
                Intent intent = new Intent(context, MyCouponActivity.class);
                context.startActivity(intent);
            } else {
                Intent intent = new Intent(context, LoginActivity.class);
                intent.putExtra("login_from", "otherActivity");
                context.startActivity(intent);
            }
        } else if (type.equals("MemberMyDishes")) {
            // 我的菜品
            if (MemberUtil.isLogined(context)) {
                Intent intent = new Intent(context, MyWorkActivity.class);
                context.startActivity(intent);
            } else {
                Intent intent = new Intent(context, LoginActivity.class);
                intent.putExtra("login_from", "otherActivity");
                context.startActivity(intent);
            }
        } else if (type.equals("添加作品")) {
            // 添加作品
            if (MemberUtil.isLogined(context)) {
                // This route's name is the Chinese label itself rather than an English code, so
                // the page must send that exact string to reach it.
                Intent intent = new Intent(context, ReleaseWorkActivity.class);
                context.startActivity(intent);
            } else {
                Intent intent = new Intent(context, LoginActivity.class);
                intent.putExtra("login_from", "otherActivity");
                context.startActivity(intent);
            }
        } else if (type.equals("Gifts")) {
            // 领取佣金
            if (MemberUtil.isLogined(context)) {
                Intent intent = new Intent(context, GetMoneyActivity.class);
                context.startActivity(intent);
            } else {
                Intent intent = new Intent(context, LoginActivity.class);
                intent.putExtra("login_from", "otherActivity");
                context.startActivity(intent);
            }
        } else if (type.equals("Limit")) {
            // 疯抢一刻
            Intent intent = new Intent(context, CrazyBuyGoodsActivity.class);
            context.startActivity(intent);
        } else if (type.equals("Home")) {
            // 首页
            Intent intent = new Intent();
            // Home follows the Shop pattern with the go_main action: broadcast first, then
            // MainActivity is started.
            intent.setAction("go_main");
            context.sendBroadcast(intent);
            Intent mainIntent = new Intent(context, MainActivity.class);
            context.startActivity(mainIntent);
        }
    }

    /**
     * Same routing without a ParamInfo. ShopDetail, Tags and Specials need an id or type from it,
     * so they are absent here and those names fall through and do nothing; the remaining names
     * behave as in the three-argument overload.
     */
    public static void intentNative(Context context, String type) {
        if (type.equals("Shop")) {
            Intent intent = new Intent();
            intent.setAction("go_buy");
            context.sendBroadcast(intent);
            Intent mainIntent = new Intent(context, MainActivity.class);
            context.startActivity(mainIntent);
        } else if (type.equals("CreditsShop")) {
            // 露珠商城
            if (MemberUtil.isLogined(context)) {
                Intent intent = new Intent(context, LuzhuShopActivity.class);
                context.startActivity(intent);
            } else {
                Intent intent = new Intent(context, LoginActivity.class);
                intent.putExtra("login_from", "otherActivity");
                context.startActivity(intent);
            }
        } else if (type.equals("DailySpecials")) {
            // 每日特惠
            Intent intent = new Intent(context, SaleGoodsActivity.class);
            context.startActivity(intent);
        } else if (type.equals("MemberRecharge")) {
            // 充值
            if (MemberUtil.isLogined(context)) {
                Intent intent = new Intent(context, RechargeActivity.class);
                context.startActivity(intent);
            } else {
                Intent intent = new Intent(context, LoginActivity.class);
                intent.putExtra("login_from", "otherActivity");
                context.startActivity(intent);
            }
        } else if (type.equals("MemberMyCoupons")) {
            // 我的优惠券
            if (MemberUtil.isLogined(context)) {
                Intent intent = new Intent(context, MyCouponActivity.class);
                context.startActivity(intent);
            } else {
                Intent intent = new Intent(context, LoginActivity.class);
                intent.putExtra("login_from", "otherActivity");
                context.startActivity(intent);
            }
        } else if (type.equals("MemberMyDishes")) {
            // 我的菜品
            if (MemberUtil.isLogined(context)) {
                Intent intent = new Intent(context, MyWorkActivity.class);
                context.startActivity(intent);
            } else {
                Intent intent = new Intent(context, LoginActivity.class);
                intent.putExtra("login_from", "otherActivity");
                context.startActivity(intent);
            }
        } else if (type.equals("添加作品")) {
            // 添加作品
            if (MemberUtil.isLogined(context)) {
                Intent intent = new Intent(context, ReleaseWorkActivity.class);
                context.startActivity(intent);
            } else {
                Intent intent = new Intent(context, LoginActivity.class);
                intent.putExtra("login_from", "otherActivity");
                context.startActivity(intent);
            }
        } else if (type.equals("Gifts")) {
            // 领取佣金
            if (MemberUtil.isLogined(context)) {
                Intent intent = new Intent(context, GetMoneyActivity.class);
                context.startActivity(intent);
            } else {
                Intent intent = new Intent(context, LoginActivity.class);
                intent.putExtra("login_from", "otherActivity");
                context.startActivity(intent);
            }
        } else if (type.equals("Limit")) {
            // 疯抢一刻
            Intent intent = new Intent(context, CrazyBuyGoodsActivity.class);
            context.startActivity(intent);
        } else if (type.equals("Home")) {
            // 首页
            Intent intent = new Intent();
            intent.setAction("go_main");
            context.sendBroadcast(intent);
            Intent mainIntent = new Intent(context, MainActivity.class);
            context.startActivity(mainIntent);
        }
    }
}
