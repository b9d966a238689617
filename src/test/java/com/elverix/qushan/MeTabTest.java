/*
 * Robolectric tests of the Me tab and the screens it opens, each starting from a member logged in
 * on the stub backend. Tests click a row, read the intent that the click started or follow it into
 * the new screen, then assert on texts, toasts and the store's JSON for member 1001. Some edit the
 * member's orders, tokens, logs, favorites or history to make pages fail and check that a later
 * pull-up asks for the same page again. WeChat calls are checked through WXAPIFactory.SENT, which
 * tests clear before use.
 */
package com.elverix.qushan;

import static com.elverix.qushan.AccountTest.click;
import static com.elverix.qushan.AccountTest.type;
import static com.elverix.qushan.AccountTest.waitForToast;
import static com.elverix.qushan.Screens.shown;
import static com.elverix.qushan.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.elverix.qushan.activity.DieticianActivity;
import com.elverix.qushan.activity.ExpenseRecordActivity;
import com.elverix.qushan.activity.GetMoneyActivity;
import com.elverix.qushan.activity.GoodsDetailActivity;
import com.elverix.qushan.activity.HtmlWebViewActivity;
import com.elverix.qushan.activity.LuzhuShopActivity;
import com.elverix.qushan.activity.MyAccountMoneyActivity;
import com.elverix.qushan.activity.MyCheckOrderListActivity;
import com.elverix.qushan.activity.MyCollectActivity;
import com.elverix.qushan.activity.MyCouponActivity;
import com.elverix.qushan.activity.MyLookRecordActivity;
import com.elverix.qushan.activity.MyOrderListActivity;
import com.elverix.qushan.activity.MyPointActivity;
import com.elverix.qushan.activity.MyWorkActivity;
import com.elverix.qushan.activity.PersonalMessageActivity;
import com.elverix.qushan.activity.RechargeActivity;
import com.elverix.qushan.activity.SettingActivity;
import com.elverix.qushan.activity.TopUpRecordActivity;
import com.elverix.qushan.constant.UrlConstant;
import com.elverix.qushan.fragment.PersonalFragment;
import com.elverix.qushan.view.dialog.GoodsShareDialog;
import com.elverix.qushan.view.dialog.SureDialog;
import com.elverix.qushan.wxapi.WXPayEntryActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.Store;
import backend.StubServer;

/**
 * The me tab: the member's figures and rows, the invite share, customer service, the balance page,
 * recharge by WeChat or card, the records, favourites and viewing history.
 */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {
    private Store store;
    private MainActivity main;

    @Before
    public void loggedIn() throws Exception {
        store = StubServer.start();
        store.reset();
        // Every test starts from the main screen with the member logged in through the Me tab, and
        // from a balance of 200.00 loaded.
        main = Screens.startMain();
        Screens.login(main, R.id.personal_rb, "13800000001", "123456");
        Screens.waitFor(() -> text(main, R.id.money_value_tv).equals("200.00"));
    }

    private JsonObject member() {
        // The store record for member 1001, read fresh on each call so later edits to the store
        // show up.
        return store.find("members", "id", "1001");
    }

    private Intent open(Activity from, int id) {
        click(from, id);
        // Clicks the view and takes the intent that the click started off the shadow's record, or
        // gets null if nothing was started.
        return shadowOf(from).getNextStartedActivity();
    }

    /** The list's rows once it holds {@code count}, each as its adapter draws it. */
    private static ListView rows(Activity screen, int id, int count) throws InterruptedException {
        ListView list = (ListView) screen.findViewById(id);
        // The wait needs both a non-null adapter and an exact count, so a list still loading or
        // one holding too many rows keeps the test waiting.
        Screens.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    /** A finger pulls the list's last rows up: the next page. */
    private static void loadMore(Activity screen, ListView list) {
        // Selecting the last row first means the pull-up happens at the list's end.
        list.setSelection(list.getAdapter().getCount() - 1);
        // The negative distance pulls up, the direction that asks for the next page.
        Screens.pull(screen.findViewById(R.id.fresh_ly), -600);
    }


    private Activity balancePage() throws Exception {
        click(main, R.id.money_ly);
        // Clicking the money row opens the balance page, which is returned as the started
        // activity.
        return Screens.follow(main);
    }

    private RechargeActivity rechargeScreen() throws Exception {
        Activity balance = balancePage();
        click(balance, R.id.recharge_tv);
        RechargeActivity recharge = (RechargeActivity) Screens.follow(balance);
        // The recharge screen is returned only once its luzhu_rl row is shown.
        Screens.waitFor(() -> recharge.findViewById(R.id.luzhu_rl).isShown());
        return recharge;
    }

    @Test
    public void meTabShowsTheMembersFiguresAndEachRowOpensItsScreen() throws Exception {
        // Five orders replace the member's: statuses 0, 1, 1, 2 and -1, none of them from a
        // package.
        member().add("orders", new JsonArray());
        for (int status : new int[] {0, 1, 1, 2, -1}) {
            JsonObject order = new JsonObject();
            order.addProperty("status", status);
            order.addProperty("from_package", 0);
            member().getAsJsonArray("orders").add(order);
        }
        // The FRESH_CONTENT broadcast makes the Me tab load the member again, so the new orders
        // reach the badges.
        main.sendBroadcast(new Intent(PersonalFragment.FRESH_CONTENT));
        // One order has status 0, so the unpaid badge reads 1 once the reload lands.
        Screens.waitFor(() -> text(main, R.id.num_no_pay_tv).equals("1"));
        assertEquals("银卡会员", text(main, R.id.user_level_tv));
        assertEquals("13800000001", text(main, R.id.user_mobile_tv));
        assertEquals("100", text(main, R.id.point_value_tv));
        // the coupons unused and not expired: the used one and the two expired ones are left out
        assertEquals("3", text(main, R.id.coupon_value_tv));
        // 待发货 holds the paid orders, 待收货 the shipped ones
        assertEquals("2", text(main, R.id.num_wait_get_tv));
        assertEquals("1", text(main, R.id.num_wait_shipments_tv));
        // The refund badge stays hidden.
        assertFalse(main.findViewById(R.id.num_wait_refund_tv).isShown());

        // Each pair maps a row's view id to the activity class its click must start.
        Object[][] rows = {
            {R.id.coupon_ly, MyCouponActivity.class}, {R.id.personal_message_ly, PersonalMessageActivity.class},
            {R.id.personal_head_iv, PersonalMessageActivity.class}, {R.id.point_ly, MyPointActivity.class},
            {R.id.money_ly, MyAccountMoneyActivity.class}, {R.id.look_all_order_tv, MyOrderListActivity.class},
            {R.id.check_order_rl, MyCheckOrderListActivity.class}, {R.id.get_coupon_rl, GetMoneyActivity.class},
            {R.id.luzhu_shop_rl, LuzhuShopActivity.class}, {R.id.member_rights_rl, HtmlWebViewActivity.class},
            {R.id.my_collect__rl, MyCollectActivity.class}, {R.id.my_record__rl, MyLookRecordActivity.class},
            {R.id.my_dietitian_rl, DieticianActivity.class}, {R.id.my_works__rl, MyWorkActivity.class},
            {R.id.setting_rl, SettingActivity.class},
        };
        for (Object[] row : rows) {
            assertEquals(((Class<?>) row[1]).getName(), open(main, (Integer) row[0]).getComponent().getClassName());
        }
        // The four order rows pass order_status "0", "1", "2" and "4", in the same order as the
        // view ids.
        int[] orderRows = {R.id.wait_pay_ly, R.id.ready_send_rl, R.id.wait_forgoods_rl, R.id.wait_refund_rl};
        String[] states = {"0", "1", "2", "4"};
        for (int i = 0; i < orderRows.length; i++) {
            assertEquals(states[i], open(main, orderRows[i]).getStringExtra("order_status"));
        }
        click(main, R.id.experience_ly);
        // The experience row starts nothing and only shows this toast.
        waitForToast("敬请期待");

        Intent dial = open(main, R.id.personal_service_rl);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The service row opens the dialer with the number already filled in, without placing a
        // call.
        assertEquals("tel:400-000-0000", dial.getDataString());
    }

    @Test
    public void meTabSharesTheInviteToTheWeChatTimeline() throws Exception {
        // WeChat counts as installed, and the cleared SENT list then holds only what this share
        // sends.
        Screens.installWeChat();
        WXAPIFactory.SENT.clear();
        click(main, R.id.offer_rewards_rl);
        shown(GoodsShareDialog.class).findViewById(R.id.share_pengyou_rl).performClick();
        Screens.waitFor(() -> !WXAPIFactory.SENT.isEmpty());
        SendMessageToWX.Req sent = (SendMessageToWX.Req) WXAPIFactory.SENT.get(0);
        // The share goes to the timeline scene, with the store's invite url as the web page and
        // its desc as the title.
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, sent.scene);
        assertEquals(store.object("invite").get("url").getAsString(), ((WXWebpageObject) sent.message.mediaObject).webpageUrl);
        assertEquals(store.object("invite").get("desc").getAsString(), sent.message.title);
    }

    @Test
    public void withoutWeChatTheShareAsksToInstallIt() throws Exception {
        WXAPIFactory.SENT.clear();
        click(main, R.id.offer_rewards_rl);
        shown(GoodsShareDialog.class).findViewById(R.id.share_pengyou_rl).performClick();
        waitForToast("请先安装微信客户端！");
        // Without WeChat installed, a toast asks for it and nothing is sent.
        assertTrue(WXAPIFactory.SENT.isEmpty());
    }

    @Test
    public void balancePageShowsTheMemberAndLinksToRechargeRecordsAndRules() throws Exception {
        Activity balance = balancePage();
        assertEquals("¥200.00", text(balance, R.id.money_value_tv));
        assertEquals("13800000001", text(balance, R.id.mobile_tv));
        assertEquals("银卡会员", text(balance, R.id.level_tv));
        // each recharge that a payment reports adds to what the page shows
        for (double paid : new double[] {20, 30}) {
            // The package is set on each intent, and idling the looper then delivers it before the
            // next one is sent.
            balance.sendBroadcast(new Intent(MyAccountMoneyActivity.UPDATE_DATA_RECEIVER)
                    .putExtra("rechargeValue", paid).setPackage(balance.getPackageName()));
            shadowOf(Looper.getMainLooper()).idle();
        }
        // 200.00 plus the two reported recharges of 20 and 30 gives 250.00.
        assertEquals("¥250.00", text(balance, R.id.money_value_tv));
        assertEquals(RechargeActivity.class.getName(), open(balance, R.id.recharge_tv).getComponent().getClassName());
        assertEquals(TopUpRecordActivity.class.getName(), open(balance, R.id.look_record_rl).getComponent().getClassName());
        assertEquals(ExpenseRecordActivity.class.getName(), open(balance, R.id.expense_rl).getComponent().getClassName());
        Intent points = open(balance, R.id.member_luzhu_rl);
        // The points row opens the web screen with the credit rule URL and its title; the grade
        // row passes the level rule URL.
        assertEquals(UrlConstant.CREDIT_RULE_URL, points.getStringExtra("html_string"));
        assertEquals("会员露珠", points.getStringExtra("html_title"));
        assertEquals(UrlConstant.LEVEL_RULE_URL, open(balance, R.id.member_grade_rl).getStringExtra("html_string"));
        click(balance, R.id.back_iv);
        // Back finishes the balance page.
        assertTrue(balance.isFinishing());
    }

    @Test
    public void weChatRechargeWithPointsComesBackUnpaidAndTheBalanceStays() throws Exception {
        RechargeActivity recharge = rechargeScreen();
        // The member's 100 points appear on the deduction line.
        assertEquals("露珠(100)", text(recharge, R.id.deduct_total_tv));
        type(recharge, R.id.recharge_money_et, "150");
        // A typed amount of 150 brings a birthday discount of 10.00 and a coupon of 5.00.
        Screens.waitFor(() -> text(recharge, R.id.birthday_price_tv).equals("¥10.00"));
        assertEquals("¥5.00", text(recharge, R.id.coupon_price_tv));
        type(recharge, R.id.use_luzhu_et, "30");
        // With 30 points applied, the amount to pay shows as 147.00.
        assertEquals("147.00", text(recharge, R.id.pay_money_tv));
        click(recharge, R.id.wechat_rl);
        click(recharge, R.id.recharge_sure_tv);
        // WeChat hands its result to the app's callback screen
        Screens.waitFor(() -> {
            Intent last = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return last != null && last.getComponent().getClassName().equals(WXPayEntryActivity.class.getName());
        });
        // The intent aimed at WXPayEntryActivity is taken off the application's record and used to
        // start that screen.
        Screens.start(WXPayEntryActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        waitForToast("已取消支付");
        // The first recharge record holds the prepay id of the last PayReq sent, with 150.00 as
        // money and 30 as deduct_credit.
        JsonObject pending = member().getAsJsonArray("recharges").get(0).getAsJsonObject();
        assertEquals(pending.get("prepayid").getAsString(), ((PayReq) WXAPIFactory.SENT.get(WXAPIFactory.SENT.size() - 1)).prepayId);
        assertEquals("150.00", pending.get("money").getAsString());
        assertEquals(30, pending.get("deduct_credit").getAsInt());
        // The payment was cancelled, so the balance stays at 200.00 and the points at 100.
        assertEquals("200.00", member().get("balance").getAsString());
        assertEquals(100, member().get("credit").getAsInt());
    }

    @Test
    public void rechargeAmountTakesTwoDecimalsAndPointsUpToTheMembers() throws Exception {
        RechargeActivity recharge = rechargeScreen();
        type(recharge, R.id.recharge_money_et, "12.345");
        waitForToast("最多两位小数");
        // Typing three decimals shows the toast and cuts the box back to two places: 12.345
        // becomes 12.34.
        assertEquals("12.34", text(recharge, R.id.recharge_money_et));
        type(recharge, R.id.use_luzhu_et, "101");
        waitForToast("亲,没有那么多露珠哦!请重新输入");
        // 101 points is one more than the member has, so the box is emptied.
        assertEquals("", text(recharge, R.id.use_luzhu_et));
    }

    @Test
    public void cardRechargeAddsTheCardsMoneyOnce() throws Exception {
        RechargeActivity recharge = rechargeScreen();
        click(recharge, R.id.recharge_tab_money_tv);
        type(recharge, R.id.card_no_et, "QS20250001");
        type(recharge, R.id.card_password_et, "836412");
        click(recharge, R.id.recharge_sure_tv);
        Dialog done = shown(SureDialog.class);
        // The card adds 50.00 to the balance of 200.00, so the dialog and the store both show
        // 250.00.
        assertEquals("充值:   ¥50.00\n当前账户余额: ¥250.00", ((TextView) done.findViewById(R.id.content_tv)).getText().toString());
        assertEquals("250.00", member().get("balance").getAsString());
        JsonArray logs = member().getAsJsonArray("logs");
        // The newest log entry records the 50.00, and the card is marked as used by member 1001.
        assertEquals("50.00", logs.get(logs.size() - 1).getAsJsonObject().get("num").getAsString());
        assertEquals("1001", store.find("cards", "card_sn", "QS20250001").get("used_by").getAsString());
    }

    @Test
    public void cardRechargeRefusesAWrongPassword() throws Exception {
        RechargeActivity recharge = rechargeScreen();
        click(recharge, R.id.recharge_tab_money_tv);
        type(recharge, R.id.card_no_et, "QS20250001");
        type(recharge, R.id.card_password_et, "000000");
        click(recharge, R.id.recharge_sure_tv);
        waitForToast("卡号或卡密错误");
        // With the wrong password the balance stays at 200.00.
        assertEquals("200.00", member().get("balance").getAsString());
    }

    @Test
    public void recordsListTopUpsExpensesAndPointsPageByPage() throws Exception {
        Activity balance = balancePage();
        click(balance, R.id.look_record_rl);
        Activity topUps = Screens.follow(balance);
        // The top-up page shows two records; the first is a WeChat top-up of 100.00.
        ListView list = rows(topUps, R.id.record_listview, 2);
        assertEquals("250.00", text(topUps, R.id.money_value_tv));
        assertEquals("2", text(topUps, R.id.times_tv));
        assertEquals("微信充值", text(list, 0, R.id.title_tv));
        assertEquals("¥100.00", text(list, 0, R.id.money_tv));

        click(balance, R.id.expense_rl);
        Activity expenses = Screens.follow(balance);
        list = rows(expenses, R.id.record_listview, 1);
        assertEquals("¥50.00", text(expenses, R.id.money_value_tv));
        assertEquals("订单支付", text(list, 0, R.id.title_tv));
        // The single expense is an order payment shown as a negative amount.
        assertEquals("¥-50.00", text(list, 0, R.id.money_tv));

        click(main, R.id.point_ly);
        Activity points = Screens.follow(main);
        assertEquals("100", text(points, R.id.point_value_tv));
        // The first page of points holds four records, and the first pull-up adds the fifth.
        list = rows(points, R.id.record_listview, 4);
        assertEquals("60露珠", text(list, 0, R.id.money_tv));
        loadMore(points, list);
        rows(points, R.id.record_listview, 5);
        assertEquals("注册赠送", text(list, 4, R.id.title_tv));
        // A further pull-up finds nothing more, and the refresh_all toast shows.
        loadMore(points, list);
        waitForToast(points.getString(R.string.refresh_all));
    }

    /** The server refused the screen's first page: a pull-up finds nothing more to load. */
    private static void refusedThenPulledUp(Activity screen) throws InterruptedException {
        // Screens.settled is called before the latest toast is read, and the toast must be the
        // login prompt.
        Screens.settled();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        // After the refused first page, a pull-up ends with the refresh_all message.
        Screens.pull(screen.findViewById(R.id.fresh_ly), -600);
        waitForToast(screen.getString(R.string.refresh_all));
    }

    @Test
    public void recordsPulledUpAfterAFailedPageNeitherCrashNorSkipIt() throws Exception {
        // the session has ended: the first pages answer with a message
        JsonArray tokens = member().getAsJsonArray("tokens").deepCopy();
        member().add("tokens", new JsonArray());
        Activity balance = balancePage();
        click(balance, R.id.expense_rl);
        refusedThenPulledUp(Screens.follow(balance));
        click(main, R.id.point_ly);
        refusedThenPulledUp(Screens.follow(main));

        // a server error on the second page of expenses: the next pull asks for it again
        member().add("tokens", tokens);
        JsonArray logs = member().getAsJsonArray("logs");
        for (int i = 0; i < 4; i++) {
            logs.add(logs.get(6).deepCopy());
        }
        click(balance, R.id.expense_rl);
        Activity expenses = Screens.follow(balance);
        // The first page holds four of the five records.
        ListView list = rows(expenses, R.id.record_listview, 4);
        JsonObject broken = logs.get(6).getAsJsonObject().deepCopy();
        // An extra copy with num set to x follows the fifth record, and that second page fails to
        // load.
        broken.addProperty("num", "x");
        logs.add(broken);
        loadMore(expenses, list);
        Screens.settled();
        // With the bad entry gone, the next pull-up must ask for the same page again, bringing the
        // count to five rather than skipping it.
        logs.remove(broken);
        loadMore(expenses, list);
        rows(expenses, R.id.record_listview, 5);
    }

    @Test
    public void favouritesPageOpenTheGoodsReloadOnReturnAndClear() throws Exception {
        click(main, R.id.my_collect__rl);
        // The screen is built through a controller so the test can pause and resume it to stand
        // for returning from the goods page.
        ActivityController<MyCollectActivity> screen = Robolectric.buildActivity(MyCollectActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        MyCollectActivity favourites = screen.get();
        ListView list = rows(favourites, R.id.goods_list_lv, 4);
        // The first page shows four favourites, and the header count reads 4.
        assertEquals("我的收藏(4)", text(favourites, R.id.num_hint_tv));
        assertEquals("山东大葱", text(list, 0, R.id.goods_name_tv));
        // a server error on the second page (goods gone from the shop): the next pull asks for it again
        JsonArray favorites = member().getAsJsonArray("favorites");
        // Favourite id "0" makes the second page fail; removing it again lets the retried pull-up
        // load the fifth row.
        favorites.add("0");
        loadMore(favourites, list);
        Screens.settled();
        favorites.remove(favorites.size() - 1);
        loadMore(favourites, list);
        rows(favourites, R.id.goods_list_lv, 5);
        // The row view passed to performItemClick is built fresh from the adapter for position 4,
        // and it opens goods 6.
        list.performItemClick(list.getAdapter().getView(4, null, list), 4, 4);
        Intent goods = shadowOf(favourites).getNextStartedActivity();
        assertEquals(GoodsDetailActivity.class.getName(), goods.getComponent().getClassName());
        assertEquals("6", goods.getStringExtra("goods_detail_id"));
        // back from the goods, the list starts again from its first page
        screen.pause().resume();
        Screens.waitFor(() -> list.getAdapter().getCount() == 4 && text(favourites, R.id.num_hint_tv).equals("我的收藏(4)"));

        // Deleting the first row removes favourite "2" from the store, and the list drops to
        // three.
        list.getAdapter().getView(0, null, list).findViewById(R.id.delete_iv).performClick();
        Screens.waitFor(() -> list.getAdapter().getCount() == 3);
        assertFalse(member().getAsJsonArray("favorites").contains(new com.google.gson.JsonPrimitive("2")));
        click(favourites, R.id.clear_bt);
        Screens.waitFor(() -> list.getAdapter().getCount() == 0);
        // Clearing empties both the list and the member's favorites.
        assertEquals(0, member().getAsJsonArray("favorites").size());
    }

    @Test
    public void historyDeletesOneReloadsOnReturnAndClears() throws Exception {
        click(main, R.id.my_record__rl);
        ActivityController<MyLookRecordActivity> screen = Robolectric.buildActivity(MyLookRecordActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        MyLookRecordActivity history = screen.get();
        ListView list = rows(history, R.id.goods_list_lv, 4);
        // The header counts all five history entries, though the first page shows four.
        assertEquals("我的足迹(5)", text(history, R.id.num_hint_tv));
        // a server error on the second page (goods gone from the shop): the next pull asks for it again
        JsonArray seen = member().getAsJsonArray("history");
        JsonObject gone = new JsonObject();
        gone.addProperty("goods_id", "0");
        // An entry with goods_id "0" makes the second page fail, and the test removes it before
        // the retry.
        seen.add(gone);
        loadMore(history, list);
        Screens.settled();
        seen.remove(gone);
        loadMore(history, list);
        rows(history, R.id.goods_list_lv, 5);
        // back from another screen, the list starts again from its first page
        screen.pause().resume();
        // The test waits for four rows after the resume, with the fourth showing its goods, so the
        // first page has truly been reloaded.
        Screens.waitFor(() -> list.getAdapter().getCount() == 4 && text(list, 3, R.id.goods_name_tv).equals("冷鲜猪里脊"));

        assertEquals("新西兰奇异果", text(list, 1, R.id.goods_name_tv));
        // Deleting the second row leaves three rows, the header at 4 and four entries in the
        // store.
        list.getAdapter().getView(1, null, list).findViewById(R.id.delete_iv).performClick();
        Screens.waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("我的足迹(4)", text(history, R.id.num_hint_tv));
        assertEquals(4, member().getAsJsonArray("history").size());

        click(history, R.id.clear_bt);
        Screens.waitFor(() -> list.getAdapter().getCount() == 0);
        // Clearing empties both the list and the member's history in the store.
        assertEquals(0, member().getAsJsonArray("history").size());
    }
}
