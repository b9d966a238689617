/*
 * Robolectric tests that drive the goods detail screen against a stub server whose Store holds the
 * JSON the app reads and writes. Before every test, home() starts the server, resets the store and
 * opens the main screen. The helpers then find a goods on Home's recommended grid by id, click its
 * cell and follow the started intent into a GoodsDetailActivity. Assertions check the detail views
 * and also member 1001's history, cart and favorites arrays in the store, which show what the
 * screen sent to the server. Some tests edit the store before opening a screen to change what the
 * server replies.
 */
package com.elverix.qushan;

import static com.elverix.qushan.AccountTest.click;
import static com.elverix.qushan.AccountTest.waitForToast;
import static com.elverix.qushan.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elverix.qushan.activity.GoodsDetailActivity;
import com.elverix.qushan.activity.LoginActivity;
import com.elverix.qushan.constant.UrlConstant;
import com.elverix.qushan.fragment.CartFragment;
import com.elverix.qushan.info.mainFragment.GoodsRecommandInfo;
import com.elverix.qushan.view.dialog.GoodsShareDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import backend.Store;
import backend.StubServer;

/**
 * A goods opened from Home's recommended grid: its detail, the spec popup, adding to the cart,
 * the favourite, sharing and the way to the cart tab. Goods 1 has specs, goods 2 has none.
 */
@RunWith(RobolectricTestRunner.class)
public class GoodsDetailTest {
    /**
     * Shared with the helpers and assertions. Edits made through it, such as removing a cart line
     * or a goods, change what the stub server answers.
     */
    private Store store;
    private MainActivity main;

    @Before
    public void home() throws Exception {
        // The store is reset before the main screen starts, so the grid loads from the reset data
        // rather than from what an earlier test changed.
        store = StubServer.start();
        store.reset();
        main = Screens.startMain();
    }

    /**
     * Logs in through the personal tab and then goes back to the main tab, because tapGoods looks
     * for the recommended grid on that tab.
     */
    private void login() throws Exception {
        Screens.login(main, R.id.personal_rb, "13800000001", "123456");
        click(main, R.id.main_rb);
    }

    /** Taps the goods on Home's recommended grid and starts the screen that the tap asks for. */
    private GoodsDetailActivity open(String id) throws Exception {
        tapGoods(id);
        return (GoodsDetailActivity) Screens.follow(main);
    }

    /**
     * Waits until the grid has child views, then compares adapter items by id and clicks the child
     * at the same index. This treats child i as the view for adapter position i, which holds while
     * the grid starts at its first item. Every item whose id matches is clicked.
     */
    private void tapGoods(String id) throws Exception {
        Screens.waitFor(() -> grid() != null && grid().getChildCount() > 0);
        GridView grid = grid();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((GoodsRecommandInfo) grid.getAdapter().getItem(i)).getId().equals(id)) {
                grid.getChildAt(i).performClick();
            }
        }
    }

    /**
     * Waits for all_rl to appear so the tests read a loaded screen. For a goods the server no
     * longer has, all_rl stays hidden (see the last test).
     */
    private GoodsDetailActivity shown(String id) throws Exception {
        GoodsDetailActivity detail = open(id);
        Screens.waitFor(() -> detail.findViewById(R.id.all_rl).isShown());
        return detail;
    }

    private GridView grid() {
        return (GridView) main.findViewById(R.id.goods_gridview);
    }

    /** The texts on the cart icon of the detail screen, its badge among them. */
    private static java.util.List<String> cartIcon(Activity detail) {
        // Texts are gathered from the parent of num_cart_rl, so the count badge next to the icon
        // is included.
        return Screens.texts((View) detail.findViewById(R.id.num_cart_rl).getParent());
    }

    /** Taps the view that shows {@code text} under {@code root}. */
    private static void tap(View root, String text) {
        // Walks the whole tree and clicks every TextView whose text matches, not just the first.
        // The main looper is idled after each call so the click's effects are applied before the
        // assertions.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                tap(((ViewGroup) root).getChildAt(i), text);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int icon(Activity detail) {
        // Returns the resource id that the collect icon's drawable came from, so it can be
        // compared with R.mipmap.collect_f or collect_t.
        return shadowOf(((ImageView) detail.findViewById(R.id.collect_iv)).getDrawable()).getCreatedFromResId();
    }

    private JsonArray member(String list) {
        // Returns the live array from member 1001's record in the store, so removing from it
        // changes the server's data.
        return store.find("members", "id", "1001").getAsJsonArray(list);
    }

    @Test
    public void detailShowsTheGoodsFromTheStoreAndAViewGoesFirstInTheHistory() throws Exception {
        // The login comes first so that viewing the goods adds an entry to member 1001's history.
        login();
        GoodsDetailActivity detail = shown("1");
        assertEquals("有机西红柿", text(detail, R.id.goods_name_tv));
        assertEquals("¥12.80", text(detail, R.id.goods_new_price_tv));
        TextView old = (TextView) detail.findViewById(R.id.goods_old_price_tv);
        assertEquals("¥15.00", old.getText().toString());
        assertTrue(old.isShown() && (old.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("库存:120", text(detail, R.id.repertory_tv));
        assertEquals("销量:356", text(detail, R.id.sales_tv));
        assertEquals("单位:斤", text(detail, R.id.unit_tv));
        assertEquals("全场满99.00元包邮", text(detail, R.id.enoughfree_tv));
        assertEquals(3, ((ViewPager) detail.findViewById(R.id.vp_main)).getAdapter().getCount());
        String page = shadowOf((WebView) detail.findViewById(R.id.introduction_webview)).getLastLoadedUrl();
        assertEquals(UrlConstant.SHOP_DETAIL_URL + "?goodsid=1", page);
        // Fetches the loaded intro page from the stub server and checks it for the goods
        // description text.
        try (InputStream in = new URL(page).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("酸甜多汁"));
        }
        // Index 0 is the latest view.
        assertEquals("1", member("history").get(0).getAsJsonObject().get("goods_id").getAsString());

        detail.finish();
        // Goods 2 is given an old price, yet the assertion below expects the struck-through old
        // price to stay hidden for it.
        store.find("goods", "id", "2").addProperty("productprice", "6.50");
        GoodsDetailActivity other = shown("2");
        assertFalse(other.findViewById(R.id.goods_old_price_tv).isShown());
        // The clause after the comma belongs to goods 2 only; goods 1 shows just the store-wide
        // rule.
        assertEquals("全场满99.00元包邮, 单品满5件包邮", text(other, R.id.enoughfree_tv));
        assertEquals("2", member("history").get(0).getAsJsonObject().get("goods_id").getAsString());
        assertEquals("1", member("history").get(1).getAsJsonObject().get("goods_id").getAsString());
    }

    @Test
    public void choosingOneItemPerSpecGroupShowsItsOptionAndTheQuantity() throws Exception {
        GoodsDetailActivity detail = shown("1");
        click(detail, R.id.sku_rl);
        // The spec popup is taken from the application's latest PopupWindow. The looper is then
        // idled so its item views are bound before tap() looks for them.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View sku = popup.getContentView();
        shadowOf(Looper.getMainLooper()).idle();
        tap(sku, "1000g");
        tap(sku, "礼盒");
        // The pair 1000g and 礼盒 gives price 27.80 and stock 10, which differ from goods 1's base
        // 12.80 and 120.
        assertEquals("¥27.80", ((TextView) sku.findViewById(R.id.goods_new_price_tv)).getText().toString());
        assertEquals("库存:10", ((TextView) sku.findViewById(R.id.repertory_tv)).getText().toString());
        // the detail screen follows each choice at once
        assertEquals("¥27.80", text(detail, R.id.goods_new_price_tv));
        assertEquals("1000g 礼盒(1件)", text(detail, R.id.skuname_tv));
        assertEquals("单位:1000g", text(detail, R.id.unit_tv));

        // The quantity starts at 1. Plus, plus and minus leave 2, and the detail line then shows
        // "(2件)".
        sku.findViewById(R.id.plus_rl).performClick();
        sku.findViewById(R.id.plus_rl).performClick();
        sku.findViewById(R.id.minus_rl).performClick();
        sku.findViewById(R.id.sure_bt).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(popup.isShowing());
        assertEquals("1000g 礼盒(2件)", text(detail, R.id.skuname_tv));
    }

    @Test
    public void addingToTheCartFliesToTheBadgeWhichGrowsByTheQuantity() throws Exception {
        // Index 1 is removed, so the seeded cart holds only the first line, two of goods 1, and
        // the badge starts at "2".
        member("cart").remove(1); // the first seeded line alone: two of goods 1
        login();
        GoodsDetailActivity plain = shown("2");
        Screens.waitFor(() -> cartIcon(plain).contains("2"));
        ViewGroup decor = (ViewGroup) plain.getWindow().getDecorView();
        // The flying-to-cart animation adds one view to the decor, so the child count taken here
        // lets the wait below detect it.
        int layers = decor.getChildCount();
        click(plain, R.id.add_cart_bt);
        Screens.waitFor(() -> decor.getChildCount() == layers + 1);
        // The new line is appended after the kept line. Goods 2 has no specs, yet it is sent with
        // option_id 2 and a quantity of 1.
        JsonObject line = member("cart").get(1).getAsJsonObject();
        assertEquals("2", line.get("goods_id").getAsString());
        assertEquals("2", line.get("option_id").getAsString());
        assertEquals(1, line.get("total").getAsInt());
        // One second lets the animation finish, and the badge then grows by the quantity added: 2
        // + 1 = 3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(cartIcon(plain).contains("3"));

        plain.finish();
        GoodsDetailActivity withSpecs = shown("1");
        Screens.waitFor(() -> cartIcon(withSpecs).contains("3"));
        click(withSpecs, R.id.add_cart_bt);
        View sku = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        shadowOf(Looper.getMainLooper()).idle();
        // 500g with 散装 is option 101. One tap on plus makes the quantity 2, so the badge should go
        // from 3 to 5.
        tap(sku, "500g");
        tap(sku, "散装");
        sku.findViewById(R.id.plus_rl).performClick();
        sku.findViewById(R.id.sure_bt).performClick();
        Screens.waitFor(() -> member("cart").size() == 3);
        line = member("cart").get(2).getAsJsonObject();
        assertEquals("101", line.get("option_id").getAsString());
        assertEquals(2, line.get("total").getAsInt());
        // The looper is advanced in 100 ms steps inside the wait so the animation can finish while
        // the badge is polled.
        Screens.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return cartIcon(withSpecs).contains("5");
        });
    }

    @Test
    public void aScreenClosedBeforeTheBadgeGrowsSkipsTheLateUpdate() throws Exception {
        login();
        tapGoods("2");
        // The activity is built through a controller so the test can destroy it while the
        // animation is still running.
        ActivityController<GoodsDetailActivity> plain = Robolectric.buildActivity(GoodsDetailActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        Screens.waitFor(() -> cartIcon(plain.get()).contains("3"));
        ViewGroup decor = (ViewGroup) plain.get().getWindow().getDecorView();
        int layers = decor.getChildCount();
        click(plain.get(), R.id.add_cart_bt);
        Screens.waitFor(() -> decor.getChildCount() == layers + 1);
        // Back and destroy happen before the animation ends. The one-second idle then runs any
        // pending update against the destroyed screen.
        click(plain.get(), R.id.back_iv);
        plain.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The add still reaches the server: the two seeded lines plus the new one make 3.
        assertEquals(3, member("cart").size());
    }

    @Test
    public void theFavouriteTogglesOnTheServerAndTheIconFollows() throws Exception {
        login();
        GoodsDetailActivity detail = shown("1");
        // New favourites are appended, so the added id is expected at index seeded, and toggling
        // twice restores the seeded size.
        int seeded = member("favorites").size();
        assertEquals(R.mipmap.collect_f, icon(detail));
        click(detail, R.id.collect_iv);
        waitForToast("收藏成功");
        assertEquals(R.mipmap.collect_t, icon(detail));
        assertEquals("1", member("favorites").get(seeded).getAsString());
        click(detail, R.id.collect_iv);
        waitForToast("取消收藏");
        assertEquals(R.mipmap.collect_f, icon(detail));
        assertEquals(seeded, member("favorites").size());
    }

    @Test
    public void shareSendsTheInviteToTheWeChatTimeline() throws Exception {
        login();
        GoodsDetailActivity detail = shown("1");
        Screens.installWeChat();
        // SENT is cleared after installing WeChat so index 0 below is the message this test sends.
        WXAPIFactory.SENT.clear();
        // the dialog names the invite once the screen has it
        Screens.waitFor(() -> {
            click(detail, R.id.share_iv);
            Dialog share = ShadowDialog.getLatestDialog();
            boolean ready = share instanceof GoodsShareDialog && store.object("invite").get("title").getAsString()
                    .equals(((TextView) share.findViewById(R.id.share_title_tv)).getText().toString());
            if (!ready) {
                share.dismiss();
            }
            return ready;
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.share_pengyou_rl).performClick();
        Screens.waitFor(() -> !WXAPIFactory.SENT.isEmpty());
        SendMessageToWX.Req sent = (SendMessageToWX.Req) WXAPIFactory.SENT.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, sent.scene);
        // The message title carries the invite's desc, not its title.
        assertEquals(store.object("invite").get("url").getAsString(), ((WXWebpageObject) sent.message.mediaObject).webpageUrl);
        assertEquals(store.object("invite").get("desc").getAsString(), sent.message.title);
        assertNotNull(sent.message.thumbData);
    }

    @Test
    public void theCartIconOpensTheCartTab() throws Exception {
        login();
        GoodsDetailActivity detail = shown("2");
        // Tapping the cart icon closes the detail screen and starts MainActivity; the test's own
        // main instance is checked for the cart tab and CartFragment.
        click(detail, R.id.num_cart_rl);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(detail.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        assertTrue(((RadioButton) main.findViewById(R.id.cart_rb)).isChecked());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.id_content) instanceof CartFragment);
    }

    @Test
    public void loggedOutTheMemberActionsAskForALogin() throws Exception {
        GoodsDetailActivity detail = shown("2");
        // When logged out, each of these four actions starts LoginActivity instead of doing its
        // work, and the detail screen stays open.
        for (int id : new int[] {R.id.add_cart_bt, R.id.collect_iv, R.id.share_iv, R.id.num_cart_rl}) {
            click(detail, id);
            Intent asked = shadowOf(detail).getNextStartedActivity();
            assertEquals(LoginActivity.class.getName(), asked.getComponent().getClassName());
        }
        assertFalse(detail.isFinishing());
        // the back key leaves the login as its back arrow does
        click(detail, R.id.collect_iv);
        Activity login = Screens.follow(detail);
        login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(login.isFinishing());
    }

    @Test
    public void aGoodsGoneFromTheStoreShowsTheServersMessage() throws Exception {
        // The test waits until the grid has loaded before removing goods 2, so the grid still
        // lists it while the detail request finds it gone.
        Screens.waitFor(() -> grid() != null && grid().getChildCount() > 0);
        store.list("goods").remove(store.find("goods", "id", "2"));
        GoodsDetailActivity detail = open("2");
        waitForToast("商品不存在");
        // When the server's reply is an error, the content container stays hidden.
        assertFalse(detail.findViewById(R.id.all_rl).isShown());
    }
}
