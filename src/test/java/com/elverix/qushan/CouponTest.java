/*
 * Drives the coupon screens end to end under Robolectric against the stub backend. Before each
 * test the store is reset and the app is logged in as member 1001, and waits on the main looper
 * stand in for timing. Each test taps through real views, then checks both the rows on screen and
 * the JSON the store now holds, so the seeded members and coupons are state that every expectation
 * depends on. A failed page is made by putting a malformed entry into the store before a pull-up
 * and taking it out before the next pull. The points test also checks the new coupon's dates
 * against today's date.
 */
package com.elverix.qushan;

import static com.elverix.qushan.AccountTest.click;
import static com.elverix.qushan.AccountTest.waitForToast;
import static com.elverix.qushan.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elverix.qushan.activity.CouponDetailActivity;
import com.elverix.qushan.activity.GetCouponActivity;
import com.elverix.qushan.activity.GetCouponDetailActivity;
import com.elverix.qushan.activity.GetMoneyActivity;
import com.elverix.qushan.activity.MyCouponActivity;
import com.elverix.qushan.view.dialog.SureDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;

import backend.Store;
import backend.StubServer;

/** The member's coupons by state, a coupon's detail, and exchanging points for a coupon. */
@RunWith(RobolectricTestRunner.class)
public class CouponTest {
    /**
     * The live stub data. Tests edit its JSON arrays in place and expect the next request from the
     * app to reflect the edit.
     */
    private Store store;
    private MainActivity main;

    @Before
    public void loggedIn() throws Exception {
        // A reset after start gives every test the same seed, whatever an earlier test added or
        // removed.
        store = StubServer.start();
        store.reset();
        main = Screens.startMain();
        Screens.login(main, R.id.personal_rb, "13800000001", "123456");
        // The me tab fills in only after login completes, so the wait keeps the tests' first tap
        // on the coupon row from firing too early.
        Screens.waitFor(() -> main.findViewById(R.id.coupon_ly) != null && main.findViewById(R.id.coupon_ly).isShown());
    }

    /**
     * Waits until the adapter holds exactly count rows. The expected size therefore doubles as an
     * assertion: a page that loads more or fewer rows never satisfies the wait.
     */
    private static ListView rows(Activity activity, int count) throws InterruptedException {
        ListView list = (ListView) activity.findViewById(R.id.coupon_listview);
        Screens.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    /** Pulls up while the store holds the broken entry, then again once it is gone. */
    private static void pullPastAFailedPage(Activity screen, JsonArray store, JsonObject broken) throws Exception {
        // Order matters here. The broken entry has to be in the store when the first pull asks for
        // the page. The fail has to settle before the entry is removed, or the removal could race
        // the request. The entry has to be gone before the second pull, so the retried page
        // succeeds.
        store.add(broken);
        // A negative drag pulls the layout up, asking for the next page.
        Screens.pull(screen.findViewById(R.id.fresh_ly), -600);
        Screens.settled();
        store.remove(broken);
        Screens.pull(screen.findViewById(R.id.fresh_ly), -600);
    }

    private static View row(ListView list, int position) {
        // Passing no recycled view builds a fresh row, so positions that are scrolled off screen
        // can be read too.
        return list.getAdapter().getView(position, null, list);
    }


    private JsonObject member() {
        // The record of the logged-in member. The points test sees its credit and coupons change
        // after an exchange.
        return store.find("members", "id", "1001");
    }

    @Test
    public void myCouponsShowTheUnusedPageByPageThenTheUsedAndTheExpired() throws Exception {
        // The seed gives the unused tab three coupons. The eight copies of the second one, ids 7
        // to 14, make eleven: a first page of ten, plus one on the next page.
        JsonArray coupons = member().getAsJsonArray("coupons");
        for (int i = 7; i <= 14; i++) {
            JsonObject more = coupons.get(1).getAsJsonObject().deepCopy();
            more.addProperty("id", String.valueOf(i));
            coupons.add(more);
        }
        click(main, R.id.coupon_ly);
        Activity mine = Screens.follow(main);
        assertTrue(mine instanceof MyCouponActivity);
        ListView list = rows(mine, 10);
        assertEquals("30", text(row(list, 0), R.id.money_tv));
        assertEquals("订单满200元使用", text(row(list, 0), R.id.hint_tv));
        // Scrolls to the last loaded row, so the pull-up happens at the bottom of the list.
        list.setSelection(9);
        Screens.waitFor(() -> list.getLastVisiblePosition() == 9);
        // a server error on the second page: the next pull asks for it again
        JsonObject broken = coupons.get(1).getAsJsonObject().deepCopy();
        // The copy points at coupon 99, which the test relies on to make the second page's request
        // fail.
        broken.addProperty("couponid", "99");
        pullPastAFailedPage(mine, coupons, broken);
        // With the store mended, the retried page adds the single remaining unused coupon: 10 rows
        // + 1 = 11.
        rows(mine, 11);
        assertEquals("10", text(row(list, 10), R.id.money_tv));

        // offline, another tab empties the list on screen
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) mine.getSystemService(Context.CONNECTIVITY_SERVICE));
        // Keeps the current network info so it can be put back after the offline step.
        NetworkInfo online = ((ConnectivityManager) mine.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        network.setActiveNetworkInfo(null);
        click(mine, R.id.disabled_rb);
        // Drains the main looper so the tab switch and its offline request settle before the list
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getChildCount());
        network.setActiveNetworkInfo(online);
        // Back online, the unused tab starts again from page one, so it shows 10 rows rather than
        // the 11 it reached before.
        click(mine, R.id.used_not_rb);
        rows(mine, 10);

        click(mine, R.id.used_rb);
        View used = row(rows(mine, 1), 0);
        assertEquals("10", text(used, R.id.money_tv));
        // Used coupons carry a visible status icon on their row.
        assertEquals(View.VISIBLE, used.findViewById(R.id.status_iv).getVisibility());
        click(mine, R.id.disabled_rb);
        ListView expired = rows(mine, 2);
        // valid for 7 days from the day it was got
        assertEquals("2025-01-01", text(row(expired, 0), R.id.start_time_tv));
        // The end date is seven days after the start date shown in the row before.
        assertEquals("2025-01-08", text(row(expired, 0), R.id.end_time_tv));
        // The second expired coupon is a discount coupon with no minimum order, so its row shows a
        // discount and the no-threshold hint.
        assertEquals("8.8", text(row(expired, 1), R.id.discount_tv));
        assertEquals("无金额门槛", text(row(expired, 1), R.id.hint_tv));
    }

    @Test
    public void aCouponsDetailShowsItsValueAndDatesAndGoesToTheBuyTab() throws Exception {
        click(main, R.id.coupon_ly);
        Activity mine = Screens.follow(main);
        // With no coupons added, the unused tab holds the three seeded coupons.
        ListView list = rows(mine, 3);
        list.performItemClick(null, 0, 0);
        Activity detail = Screens.follow(mine);
        assertTrue(detail instanceof CouponDetailActivity);
        Screens.waitFor(() -> detail.findViewById(R.id.all_rl).isShown());
        // The first unused coupon is a discount coupon, so its value shows in the discount field
        // and not the money field.
        assertEquals("9", text(detail.getWindow().getDecorView(), R.id.discount_tv));
        // a coupon of gettype 8 is red whatever its type
        assertEquals(R.mipmap.item_coupon_red, shadowOf(detail.findViewById(R.id.all_ly).getBackground()).getCreatedFromResId());
        assertEquals("订单满50元使用", text(detail.getWindow().getDecorView(), R.id.hint_tv));
        assertEquals("2024-01-01", text(detail.getWindow().getDecorView(), R.id.start_time_tv));
        assertEquals("2100-01-01", text(detail.getWindow().getDecorView(), R.id.end_time_tv));
        // The detail shows a count of one for this coupon.
        assertEquals("1", text(detail.getWindow().getDecorView(), R.id.num_tv));
        // The coupon's HTML description is loaded into the WebView as data, so the test reads the
        // last data load rather than a URL.
        assertTrue(shadowOf((WebView) detail.findViewById(R.id.html_webview)).getLastLoadDataWithBaseURL().data.contains("9折"));

        // The buy button has to close both the detail and the list so that the main screen comes
        // back with its buy tab checked.
        click(detail, R.id.go_buy_bt);
        Screens.waitFor(() -> ((RadioButton) main.findViewById(R.id.buy_rb)).isChecked());
        assertTrue(detail.isFinishing());
        assertTrue(mine.isFinishing());
    }

    /** From the me tab's 领取优惠券 row to the coupon with the given position in the claimable list. */
    private Activity claimable(int position) throws Exception {
        // The path runs: me tab row, then GetMoneyActivity, then its coupon link, then
        // GetCouponActivity's list of four seeded coupon kinds, then the exchange screen for the
        // tapped row. The first row's hint and end date are checked on every pass.
        click(main, R.id.get_coupon_rl);
        Activity earn = Screens.follow(main);
        assertTrue(earn instanceof GetMoneyActivity);
        click(earn, R.id.get_coupon_tv);
        Activity claim = Screens.follow(earn);
        assertTrue(claim instanceof GetCouponActivity);
        ListView list = rows(claim, 4);
        assertEquals("订单满100元使用", text(row(list, 0), R.id.hint_tv));
        assertEquals("2100-01-01", text(row(list, 0), R.id.end_time_tv));
        list.performItemClick(null, position, 0);
        Activity exchange = Screens.follow(claim);
        assertTrue(exchange instanceof GetCouponDetailActivity);
        Screens.waitFor(() -> exchange.findViewById(R.id.all_rl).isShown());
        return exchange;
    }

    @Test
    public void claimableCouponsAskAgainForAPageThatFailed() throws Exception {
        // The seed holds four kinds. Adding seven copies of kind 6, ids 20 to 26, makes eleven, so
        // one more row loads past the first page of ten.
        JsonArray kinds = store.list("coupons");
        JsonObject kind = store.find("coupons", "id", "6");
        for (int i = 20; i < 27; i++) {
            JsonObject more = kind.deepCopy();
            more.addProperty("id", String.valueOf(i));
            kinds.add(more);
        }
        click(main, R.id.get_coupon_rl);
        Activity earn = Screens.follow(main);
        click(earn, R.id.get_coupon_tv);
        Activity claim = Screens.follow(earn);
        ListView list = rows(claim, 10);
        list.setSelection(9);
        Screens.waitFor(() -> list.getLastVisiblePosition() == 9);
        JsonObject broken = kind.deepCopy();
        // A non-numeric credit breaks the page that would hold the copy, so the first pull-up
        // fails and the second one, after the copy is removed, succeeds.
        broken.addProperty("credit", "x");
        pullPastAFailedPage(claim, kinds, broken);
        rows(claim, 11);
    }

    @Test
    public void pointsBuyACouponAndTheMeTabShowsIt() throws Exception {
        // The member starts with 100 points.
        assertEquals("100", ((TextView) main.findViewById(R.id.point_value_tv)).getText().toString());
        // Row 3 costs 50 points and is worth 10, so after the exchange the member holds 100 - 50 =
        // 50 points.
        Activity exchange = claimable(3);
        assertEquals("50", ((TextView) exchange.findViewById(R.id.point_tv)).getText().toString());
        assertEquals("10", ((TextView) exchange.findViewById(R.id.money_tv)).getText().toString());
        // valid some days after it is got: no dates yet
        assertFalse(exchange.findViewById(R.id.time_ly).isShown());
        // Success shows a SureDialog, and confirming it closes the exchange screen. The me tab is
        // then expected to refresh its points and coupon count.
        click(exchange, R.id.exchange_bt);
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof SureDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("恭喜领取优惠券成功!", ((TextView) done.findViewById(R.id.content_tv)).getText().toString());
        done.findViewById(R.id.sure_tv).performClick();
        Screens.waitFor(exchange::isFinishing);
        Screens.waitFor(() -> ((TextView) main.findViewById(R.id.point_value_tv)).getText().toString().equals("50"));
        // The four are the three seeded unused coupons plus the new one.
        assertEquals("4", ((TextView) main.findViewById(R.id.coupon_value_tv)).getText().toString());

        assertEquals(50, member().get("credit").getAsInt());
        // The newest log entry records the points spent as a negative number under the credit1
        // type.
        JsonObject log = member().getAsJsonArray("logs").get(member().getAsJsonArray("logs").size() - 1).getAsJsonObject();
        assertEquals("credit1", log.get("type").getAsString());
        assertEquals("-50", log.get("num").getAsString());
        // The member had six coupons, indexed 0 to 5, so the new one is at index 6. It links to
        // kind 6 and has no order yet.
        JsonObject got = member().getAsJsonArray("coupons").get(6).getAsJsonObject();
        assertEquals("6", got.get("couponid").getAsString());
        assertEquals("", got.get("orderid").getAsString());
        click(main, R.id.coupon_ly);
        // The new coupon sorts first among the four unused ones.
        View mine = row(rows(Screens.follow(main), 4), 0);
        assertEquals(LocalDate.now().toString(), text(mine, R.id.start_time_tv));
        // These dates follow the JVM clock, so they are built from LocalDate.now() instead of
        // fixed strings.
        assertEquals(LocalDate.now().plusDays(7).toString(), text(mine, R.id.end_time_tv));
    }

    @Test
    public void tooFewPointsAreRefusedWithTheServersMessage() throws Exception {
        // Row 2 costs 200 points, more than the member's 100, so the server refuses the exchange
        // and its message is shown as a toast.
        Activity exchange = claimable(2);
        assertEquals("200", ((TextView) exchange.findViewById(R.id.point_tv)).getText().toString());
        click(exchange, R.id.exchange_bt);
        waitForToast("露珠不足，无法兑换");
        assertFalse(exchange.isFinishing());
        // The refusal leaves the store untouched: the credit stays at 100 and the member still has
        // six coupons.
        assertEquals(100, member().get("credit").getAsInt());
        assertEquals(6, member().getAsJsonArray("coupons").size());
    }
}
