/*
 * Drives the points screens opened from the me tab against a stub server: the credits shop, the
 * earn page with check-in and price guessing, and the points record. Each test resets the store,
 * logs in on the me tab and opens a screen through one of that tab's rows. After acting in the UI
 * it checks both the screen's texts and the member's record in the store. Rewards are followed
 * through to where they show: the earn page's credit, the points record, and the me tab after it
 * is shown again.
 */
package com.elverix.qushan;

import static com.elverix.qushan.AccountTest.click;
import static com.elverix.qushan.AccountTest.waitForToast;
import static com.elverix.qushan.Screens.count;
import static com.elverix.qushan.Screens.shown;
import static com.elverix.qushan.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elverix.qushan.activity.GetMoneyActivity;
import com.elverix.qushan.activity.LuzhuShopActivity;
import com.elverix.qushan.activity.MyPointActivity;
import com.elverix.qushan.view.dialog.GuessLuzhuDialog;
import com.elverix.qushan.view.dialog.MainQiandaoDialog;
import com.elverix.qushan.view.dialog.WaterLuzhuDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Store;
import backend.StubServer;

/** Points: the credits shop, the earn page with check-in and tasks, and guessing the price of new goods. */
@RunWith(RobolectricTestRunner.class)
public class PointsTest {
    private Store store;
    private MainActivity main;

    @Before
    public void loggedIn() throws Exception {
        store = StubServer.start();
        // Tests check credit totals against a starting 100, so the store is reset before each one.
        store.reset();
        main = Screens.startMain();
        Screens.login(main, R.id.personal_rb, "13800000001", "123456");
    }

    /** Taps a row of the current tab once it shows, and follows the screen it opens. */
    private Activity open(int row) throws Exception {
        // The row is awaited until it is shown, because the me tab may not be laid out yet.
        Screens.waitFor(() -> main.findViewById(row) != null && main.findViewById(row).isShown());
        click(main, row);
        return Screens.follow(main);
    }

    /** Types a price into the guess row and posts it. */
    private static void guess(Activity earn, int row, String price) {
        // The row is taken by child index, so this only works for rows that are on screen.
        View item = ((ListView) earn.findViewById(R.id.guess_listview)).getChildAt(row);
        ((EditText) item.findViewById(R.id.guess_price_et)).setText(price);
        item.findViewById(R.id.sure_bt).performClick();
    }

    @Test
    public void theCreditsShopShowsTheMemberAndTheGifts() throws Exception {
        store.list("gifts").get(2).getAsJsonObject().addProperty("title", "有机西红柿礼盒 status"); // the word is no error
        Activity shop = open(R.id.luzhu_shop_rl);
        assertTrue(shop instanceof LuzhuShopActivity);
        // The scroll view shows once the shop's data has loaded.
        Screens.waitFor(() -> shop.findViewById(R.id.scrollvew_all).isShown());
        assertEquals("13800000001", text(shop, R.id.user_mobile_tv));
        assertEquals("银卡会员", text(shop, R.id.user_level_tv));
        assertEquals("100", text(shop, R.id.luzhu_num_tv));
        // Two rows each in the recreation list and the gifts list.
        assertEquals(2, count(shop, R.id.recreation_rechange_listview));
        assertEquals(2, count(shop, R.id.rechange_goods_listview));
        View gift = ((ListView) shop.findViewById(R.id.rechange_goods_listview)).getChildAt(1);
        assertEquals("土鸡蛋 10枚", ((TextView) gift.findViewById(R.id.goods_name_tv)).getText().toString());
        assertEquals("300露珠", ((TextView) gift.findViewById(R.id.luzhu_need_tv)).getText().toString());
        TextView price = (TextView) gift.findViewById(R.id.price_tv);
        assertEquals("¥18.00", price.getText().toString());
        // The gift's price is drawn struck through, next to its points cost.
        assertTrue((price.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);

        click(shop, R.id.record_tv);
        waitForToast("敬请期待");
        // Clearing the toasts makes the second wait need a new toast, not the one from the record
        // button.
        ShadowToast.reset();
        gift.findViewById(R.id.rechange_bt).performClick();
        waitForToast("敬请期待");

        click(shop, R.id.luzhu_shop_detail_ly);
        Intent points = shadowOf(shop).getNextStartedActivity();
        assertEquals(MyPointActivity.class.getName(), points.getComponent().getClassName());
        // The shop passes the member's 100 points on to the points screen.
        assertEquals("100", points.getStringExtra("point_value"));
    }

    @Test
    public void theEarnPageShowsPointsTasksAndGuessesAndChecksIn() throws Exception {
        Activity earn = open(R.id.get_coupon_rl);
        assertTrue(earn instanceof GetMoneyActivity);
        Screens.waitFor(() -> count(earn, R.id.guess_listview) == 2);
        assertEquals("100", text(earn, R.id.member_credit_tv));
        assertEquals(3, count(earn, R.id.box_listview));
        // Before check-in no days are counted and today's check-in is worth 5.
        assertEquals("已连续签到0天, 今日签到可得5露珠", text(earn, R.id.checkin_state_tv));

        click(earn, R.id.checkin_bt);
        assertEquals("5", ((TextView) shown(MainQiandaoDialog.class).findViewById(R.id.today_num)).getText().toString());
        // The dialog shows today's 5 and the credit goes from 100 to 105.
        Screens.waitFor(() -> text(earn, R.id.member_credit_tv).equals("105"));
        assertEquals("已签到", text(earn, R.id.checkin_bt));
        // After checking in the button reads as checked in and is disabled.
        assertFalse(earn.findViewById(R.id.checkin_bt).isEnabled());
        assertEquals("已连续签到1天, 今日获得5露珠, 明日签到可得10露珠", text(earn, R.id.checkin_state_tv));

        // the points record lists the check-in first
        click(earn, R.id.back_iv);
        Activity points = open(R.id.point_ly);
        Screens.waitFor(() -> count(points, R.id.record_listview) > 0);
        ListView record = (ListView) points.findViewById(R.id.record_listview);
        // The newest record, the check-in, is the first row.
        assertEquals("签到", text(record, 0, R.id.title_tv));
        assertEquals("5露珠", text(record, 0, R.id.money_tv));
    }

    @Test
    public void theRightPriceWinsPointsThatTheMeTabShows() throws Exception {
        Activity earn = open(R.id.get_coupon_rl);
        Screens.waitFor(() -> count(earn, R.id.guess_listview) == 2);

        guess(earn, 0, "49.9");
        // The right price for the first goods wins 20 points, shown in a win dialog.
        Dialog won = shown(WaterLuzhuDialog.class);
        assertEquals("+20露珠", ((TextView) won.findViewById(R.id.add_luzhu_tv)).getText().toString());
        assertEquals("新品价格为49.9元", ((TextView) won.findViewById(R.id.price_tv)).getText().toString());
        assertEquals("120", text(earn, R.id.member_credit_tv));
        JsonObject member = store.find("members", "id", "1001");
        // The store's credit also went from 100 to 120.
        assertEquals(120, member.get("credit").getAsInt());
        JsonArray logs = member.getAsJsonArray("logs");
        assertEquals("credit1", logs.get(logs.size() - 1).getAsJsonObject().get("type").getAsString());
        // The last log records the reward, with type credit1 and num 20.
        assertEquals("20", logs.get(logs.size() - 1).getAsJsonObject().get("num").getAsString());

        won.findViewById(R.id.look_luzhu_rl).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent points = shadowOf(earn).getNextStartedActivity();
        assertEquals(MyPointActivity.class.getName(), points.getComponent().getClassName());
        // The dialog's link opens the points screen with the new total of 120.
        assertEquals("120", points.getStringExtra("point_value"));

        click(earn, R.id.back_iv);
        assertTrue(earn.isFinishing());
        // Switching to another tab and back to the me tab makes it show the points again, now 120.
        click(main, R.id.buy_rb);
        click(main, R.id.personal_rb);
        Screens.waitFor(() -> main.findViewById(R.id.point_value_tv) != null
                && "120".equals(text(main, R.id.point_value_tv)));
    }

    @Test
    public void aWrongGuessTellsTheWayAndTheTriesLeftUntilNoneAreLeft() throws Exception {
        Activity earn = open(R.id.get_coupon_rl);
        Screens.waitFor(() -> count(earn, R.id.guess_listview) == 2);
        // Each try gives a guess, the expected hint and the tries left after it: 20 is low with 2
        // left, 30 high with 1 left, 29 low with 0 left.
        String[][] tries = {{"20", "偷偷告诉你!你猜低啦~", "2"}, {"30", "偷偷告诉你!你猜高啦~", "1"}, {"29", "偷偷告诉你!你猜低啦~", "0"}};
        for (String[] attempt : tries) {
            guess(earn, 1, attempt[0]);
            Dialog hint = shown(GuessLuzhuDialog.class);
            assertEquals(attempt[1], ((TextView) hint.findViewById(R.id.state_tv)).getText().toString());
            assertEquals("还有" + attempt[2] + "次猜中的机会,加油吧!", ((TextView) hint.findViewById(R.id.count_down_tv)).getText().toString());
            // The hint dialog is dismissed before the next guess.
            hint.findViewById(R.id.know_rl).performClick();
        }
        guess(earn, 1, "29.9");
        // With no tries left the fourth guess is refused with a toast instead of a dialog.
        waitForToast("猜价机会已用完");
        // Refused and wrong guesses earn nothing: the credit stays at 100 in the store and on
        // screen.
        assertEquals(100, store.find("members", "id", "1001").get("credit").getAsInt());
        assertEquals("100", text(earn, R.id.member_credit_tv));
    }
}
