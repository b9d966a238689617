/*
 * Checks the in-app web page and where each promotion link type leads. Before each test the stub
 * backend's Store is reset, and Home is opened through the splash and counts as ready once its
 * goods grid has an adapter. One test opens the terms page from a Home square and the level-rules
 * page from the logged-in personal tab. The other fills Home's cover flow with one advert per link
 * type, then fires each type twice: by clicking its advert and through the page's JavaScript
 * bridge. It does this first logged out, then again after a login.
 */
package com.elverix.qushan;

import static com.elverix.qushan.AccountTest.click;
import static com.elverix.qushan.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.elverix.qushan.activity.CrazyBuyGoodsActivity;
import com.elverix.qushan.activity.GetMoneyActivity;
import com.elverix.qushan.activity.GoodsDetailActivity;
import com.elverix.qushan.activity.HtmlWebViewActivity;
import com.elverix.qushan.activity.LoginActivity;
import com.elverix.qushan.activity.LuzhuShopActivity;
import com.elverix.qushan.activity.MyCouponActivity;
import com.elverix.qushan.activity.MyWorkActivity;
import com.elverix.qushan.activity.RechargeActivity;
import com.elverix.qushan.activity.RecommendGoodsActivity;
import com.elverix.qushan.activity.ReleaseWorkActivity;
import com.elverix.qushan.activity.SaleGoodsActivity;
import com.elverix.qushan.activity.SpecialsActivity;
import com.elverix.qushan.constant.UrlConstant;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Store;
import backend.StubServer;

/** The in-app web page, and where each promotion link type leads, from a Home square and from a page. */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {
    /**
     * The stub backend's data; tests edit its objects before the screens request them.
     */
    private Store store;

    @Before
    public void backend() throws Exception {
        store = StubServer.start();
        // Runs before each test, so each test starts from what reset leaves in the store rather
        // than from an earlier test's edits.
        store.reset();
    }

    private static MainActivity home() throws Exception {
        MainActivity main = Screens.startMain();
        // The grid gets an adapter only after Home has shown its first answer, so the squares and
        // cover flow below are ready to click.
        Screens.waitFor(() -> ((AdapterView<?>) main.findViewById(R.id.goods_gridview)).getAdapter() != null);
        return main;
    }

    /** The page the activity started, with the title it shows and the page the backend serves there. */
    private static HtmlWebViewActivity page(Activity from, String title) throws Exception {
        // The cast fails unless the last started screen is the web page, and follow fails if
        // nothing was started.
        HtmlWebViewActivity page = (HtmlWebViewActivity) Screens.follow(from);
        assertEquals(title, ((TextView) page.findViewById(R.id.title_tv)).getText().toString());
        String url = shadowOf((WebView) page.findViewById(R.id.html_webview)).getLastLoadedUrl();
        // The URL is fetched with a plain connection, and its body must contain an <h3>, which
        // shows the backend really serves a page there.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<h3>"));
        }
        return page;
    }

    private static String started(Activity from) {
        // Throws a NullPointerException if nothing was started; the intent it returns is removed,
        // so each start is reported once.
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void anH5SquareAndTheLevelRulesRowOpenTheirPages() throws Exception {
        MainActivity main = home();
        click(main, R.id.three_magic_square_iv);
        HtmlWebViewActivity terms = page(main, "服务条款");
        assertEquals(UrlConstant.TERMS_OF_SERVICE_URL, shadowOf((WebView) terms.findViewById(R.id.html_webview)).getLastLoadedUrl());

        // The personal tab asks for a login first, then rebuilds, so the test waits until the
        // member rights row exists and shows.
        Screens.login(main, R.id.personal_rb, "13800000001", "123456");
        Screens.waitFor(() -> main.findViewById(R.id.member_rights_rl) != null && main.findViewById(R.id.member_rights_rl).isShown());
        click(main, R.id.member_rights_rl);
        HtmlWebViewActivity rules = page(main, "等级权益");
        // The expected URL is read from the store's h5 object, the same data the backend answers
        // with.
        assertEquals(store.object("h5").get("levelRuleUrl").getAsString(),
                shadowOf((WebView) rules.findViewById(R.id.html_webview)).getLastLoadedUrl());
    }

    @Test
    public void eachLinkTypeOpensItsScreenAndMemberScreensAskForLoginFirst() throws Exception {
        // type, param id, param type, the screen, whether it needs a member
        Object[][] links = {
            {"ShopDetail", "1", "", GoodsDetailActivity.class, false},
            {"Tags", "", "new", RecommendGoodsActivity.class, false},
            {"Specials", "1", "", SpecialsActivity.class, false},
            {"Limit", "", "", CrazyBuyGoodsActivity.class, false},
            {"DailySpecials", "", "", SaleGoodsActivity.class, false},
            {"Shop", "", "", MainActivity.class, false},
            {"Home", "", "", MainActivity.class, false},
            {"CreditsShop", "", "", LuzhuShopActivity.class, true},
            {"MemberRecharge", "", "", RechargeActivity.class, true},
            {"MemberMyCoupons", "", "", MyCouponActivity.class, true},
            {"MemberMyDishes", "", "", MyWorkActivity.class, true},
            {"Gifts", "", "", GetMoneyActivity.class, true},
            {"添加作品", "", "", ReleaseWorkActivity.class, true},
        };
        // Home's cover flow holds one advert of each type
        JsonArray covers = new JsonArray();
        // Each advert is a deep copy of Home's first cover with its link type, param id and param
        // type replaced, so covers index i matches links row i.
        for (Object[] link : links) {
            JsonObject cover = store.object("home").getAsJsonArray("adv_first").get(0).getAsJsonObject().deepCopy();
            cover.getAsJsonObject("link").addProperty("type", (String) link[0]);
            cover.getAsJsonObject("link").getAsJsonObject("param").addProperty("id", (String) link[1]);
            cover.getAsJsonObject("link").getAsJsonObject("param").addProperty("type", (String) link[2]);
            covers.add(cover);
        }
        // Replaced before home() loads Home, so the cover flow shows these adverts.
        store.object("home").add("adv_first", covers);
        MainActivity main = home();
        click(main, R.id.three_magic_square_iv);
        HtmlWebViewActivity page = page(main, "服务条款");
        // The bridge the page registers as jsObj; calling its methods does what the page's script
        // would.
        HtmlWebViewActivity.JsObj bridge = (HtmlWebViewActivity.JsObj)
                shadowOf((WebView) page.findViewById(R.id.html_webview)).getJavascriptInterface("jsObj");
        // In the first pass every link runs while logged out; in the second, only member links
        // run, after a login.
        for (boolean member : new boolean[] {false, true}) {
            if (member) {
                // a member logs in where a link asked for it
                bridge.intentNative("Gifts");
                LoginActivity login = Screens.start(LoginActivity.class, shadowOf(page).getNextStartedActivity());
                type(login, R.id.mobile_et, "13800000001");
                type(login, R.id.password_et, "123456");
                click(login, R.id.login_bt);
                Screens.waitFor(login::isFinishing);
            }
            for (int i = 0; i < links.length; i++) {
                Object[] link = links[i];
                if (member && !(Boolean) link[4]) {
                    continue;
                }
                // For example, CreditsShop expects LoginActivity in the first pass and
                // LuzhuShopActivity in the second; ShopDetail expects GoodsDetailActivity in both.
                String expected = (Boolean) link[4] && !member ? LoginActivity.class.getName() : ((Class<?>) link[3]).getName();
                // Shop and Home send Home's tab bar elsewhere or rebuild the tab: back to a loaded Home
                shadowOf(Looper.getMainLooper()).idle();
                click(main, R.id.main_rb);
                // The cover flow exists and has an adapter only once Home has loaded again.
                Screens.waitFor(() -> main.findViewById(R.id.main_horizontalListView) != null
                        && ((AdapterView<?>) main.findViewById(R.id.main_horizontalListView)).getAdapter() != null);
                AdapterView<?> flow = (AdapterView<?>) main.findViewById(R.id.main_horizontalListView);
                // With 13 links this is 130 + i, and the test relies on that position holding
                // advert i.
                int position = links.length * 10 + i;
                flow.setSelection(position);
                // The selection is applied through the main looper, so the test waits until the
                // flow reports it.
                Screens.waitFor(() -> flow.getSelectedItemPosition() == position);
                // Clicks the selected advert the way a tap on it would.
                flow.performItemClick(flow.getSelectedView(), flow.getSelectedItemPosition(), 0);
                assertEquals(link[0] + " from Home", expected, started(main));
                // The same param object the advert carries, passed as JSON text to the
                // two-argument form.
                String param = covers.get(i).getAsJsonObject().getAsJsonObject("link").get("param").toString();
                bridge.intentNative((String) link[0], param);
                assertEquals(link[0] + " from a page", expected, started(page));
                // Links with neither an id nor a type, such as Limit or Gifts, are also fired
                // through the one-argument form, which must lead to the same screen.
                if (((String) link[1] + link[2]).isEmpty()) {
                    bridge.intentNative((String) link[0]);
                    assertEquals(link[0] + " from a page", expected, started(page));
                }
            }
        }
    }
}
