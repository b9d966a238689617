/*
 * Drives the pick-up tab and the package orders through the UI against a stub server, checking
 * both the screens and the store the server answers from. Each test starts from a reset store and
 * a member logged in on the pick-up tab. Several tests edit that store directly, such as limits,
 * titles or the orders list, and then make the app load again so it sees the change. The helpers
 * below find goods in the tab's grid by position and tap them. A tap is followed by an idle main
 * looper, so its toasts and text updates land before anything is asserted.
 */
package com.elverix.qushan;

import static com.elverix.qushan.AccountTest.click;
import static com.elverix.qushan.AccountTest.waitForToast;
import static com.elverix.qushan.OrdersTest.confirm;
import static com.elverix.qushan.OrdersTest.row;
import static com.elverix.qushan.OrdersTest.rows;
import static com.elverix.qushan.Screens.returnTo;
import static com.elverix.qushan.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.elverix.qushan.activity.CommentActivity;
import com.elverix.qushan.activity.MyCheckOrderDetailActivity;
import com.elverix.qushan.activity.MyCheckOrderListActivity;
import com.elverix.qushan.activity.OrderStateActivity;
import com.elverix.qushan.activity.PayMethodActivity;
import com.elverix.qushan.activity.SureCheckGoodsActivity;
import com.elverix.qushan.fragment.CheckGoodsFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Store;
import backend.StubServer;

/** The pick-up tab's packages: choosing a delivery's goods, confirming it, and its orders. */
@RunWith(RobolectricTestRunner.class)
public class PackageTest {
    private Store store;
    private MainActivity main;

    @Before
    public void loggedIn() throws Exception {
        // The store is reset before every test because tests change goods, packages and orders in
        // it directly, and those edits must not reach the next test.
        store = StubServer.start();
        store.reset();
        main = Screens.startMain();
        // Login starts from the pick-up tab's radio button; the first test checks that this button
        // ends up checked with its fragment shown.
        Screens.login(main, R.id.check_goods_rb, "13800000001", "123456");
        // back from the login screen, the system resumes MainActivity
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
    }

    private JsonObject pack(int index) {
        // Gson hands back the live object from the store rather than a copy, so properties set on
        // it change what the stub server answers next.
        return store.find("members", "id", "1001").getAsJsonArray("packages").get(index).getAsJsonObject();
    }

    /** The tab's goods grid once it holds {@code count} goods. */
    private GridView grid(int count) throws InterruptedException {
        // The view may not exist until the fragment is laid out, so its presence is awaited before
        // the cast.
        Screens.waitFor(() -> main.findViewById(R.id.type_goods_listview) != null);
        GridView grid = (GridView) main.findViewById(R.id.type_goods_listview);
        // The adapter is swapped when the package or the random pick changes, so waiting for the
        // expected count tells the new contents from the old.
        Screens.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == count);
        return grid;
    }

    /** The grid's goods at {@code position}, scrolled to. */
    private static View goods(GridView grid, int position) {
        // Scrolling and then idling the looper lays out the requested position; the GridView only
        // has children for visible positions.
        grid.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        // Child indexes count from the first visible position: position 3 with position 2 first
        // visible is child 1.
        return grid.getChildAt(position - grid.getFirstVisiblePosition());
    }

    private static void tap(GridView grid, int position, int button) {
        goods(grid, position).findViewById(button).performClick();
        // Idling runs what the click posted, such as count updates and toasts, before the caller
        // reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String count(GridView grid, int position) {
        return ((TextView) goods(grid, position).findViewById(R.id.count_tv)).getText().toString();
    }

    @Test
    public void choosingTakesEachGoodsUpToItsLimitPicksAtRandomAndGoesOn() throws Exception {
        assertTrue(((RadioButton) main.findViewById(R.id.check_goods_rb)).isChecked());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.id_content) instanceof CheckGoodsFragment);
        GridView grid = grid(3);
        // The spinner holds two packages; the first one's goods fill the grid.
        assertEquals(2, ((Spinner) main.findViewById(R.id.type_spinner)).getAdapter().getCount());
        // Judging by the later tests, buy_times counts deliveries left: 3 here, and 2 once a
        // delivery of this package is confirmed.
        assertEquals("2", text(main, R.id.can_buy_times_tv));
        assertEquals("3", text(main, R.id.buy_times_tv));
        assertEquals("随机5种", text(main, R.id.all_select));
        // 山东大葱 may go twice in a delivery
        tap(grid, 1, R.id.plus_rl);
        // The third tap on goods 1 goes past its limit of two and is refused with a toast.
        tap(grid, 1, R.id.plus_rl);
        tap(grid, 1, R.id.plus_rl);
        waitForToast("该商品数量不足");
        // The count stays at the limit after the refused tap.
        assertEquals("2", count(grid, 1));
        tap(grid, 1, R.id.minus_rl);
        tap(grid, 0, R.id.plus_rl);
        // Goods 1 went from 2 back to 1 and goods 0 to 1, so 2 are chosen of the package's 5 and 3
        // are left.
        assertEquals("已选择2种蔬菜,还可再选3种", text(main, R.id.check_state_tv));

        // the second package: 4 goods, 2 to a delivery, one of three delivered; its count starts afresh
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        ((Spinner) main.findViewById(R.id.type_spinner)).setSelection(1);
        // The property is cleared right after the selection so that the real spinner dispatch
        // stays limited to this one call.
        System.clearProperty("robolectric.useRealSpinnerSelection");
        GridView second = grid(4);
        // buy_times is awaited on its own, because the grid having four goods does not show that
        // the counters have been redrawn yet.
        Screens.waitFor(() -> text(main, R.id.buy_times_tv).equals("2"));
        assertEquals("2", text(main, R.id.can_buy_times_tv));
        assertEquals("随机2种", text(main, R.id.all_select));
        // The counter starts again at 0 of 2 for the new package; the picks made in the first
        // package do not carry over.
        assertEquals("已选择0种蔬菜,还可再选2种", text(main, R.id.check_state_tv));
        tap(second, 3, R.id.plus_rl);
        assertEquals("已选择1种蔬菜,还可再选1种", text(main, R.id.check_state_tv));

        // 随机 picks two of the four goods, one each
        click(main, R.id.all_select);
        // After a random pick the grid holds only the two picked goods.
        GridView picked = grid(2);
        assertEquals("1", count(picked, 0));
        assertEquals("1", count(picked, 1));
        click(main, R.id.next_btn);
        Activity sure = Screens.follow(main);
        assertTrue(sure instanceof SureCheckGoodsActivity);
        // The confirm screen gets the second package's id and the goods as entries joined by '|'.
        assertEquals("2", sure.getIntent().getStringExtra("packageid"));
        String[] goods = sure.getIntent().getStringExtra("goods").split("\\|");
        assertEquals(2, goods.length);
        // Both entries end with the same suffix but differ, so the random pick chose two different
        // goods.
        assertTrue(goods[0].endsWith(",0,1") && goods[1].endsWith(",0,1") && !goods[0].equals(goods[1]));

        // back from the confirm screen, which stopped the tab, the pick still counts
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(main);
        // Stop, restart, start and resume are replayed in the order the system uses when the
        // confirm screen is left, which it cannot do here by itself.
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        tap(picked, 0, R.id.minus_rl);
        // The pick survived the round trip: 2 chosen minus 1 leaves 1 chosen and 1 to go.
        assertEquals("已选择1种蔬菜,还可再选1种", text(main, R.id.check_state_tv));
    }

    @Test
    public void aRandomPickOfMoreThanTheGoodsTakesEachUpToItsLimit() throws Exception {
        // the package's five go only with each of its three goods at its limit
        JsonArray limits = pack(0).getAsJsonArray("goods");
        // With goods 0 at 2, goods 1 at its existing 2 and goods 2 at 1, the limits add up to
        // exactly the package's 5.
        limits.get(0).getAsJsonObject().addProperty("totalmaxbuy", 2);
        limits.get(2).getAsJsonObject().addProperty("totalmaxbuy", 1);
        pack(0).addProperty("title", pack(0).get("title").getAsString() + " status"); // the word is no error
        store.find("goods", "id", "1").addProperty("title", "有机西红柿 status");
        // Leaving the tab and coming back makes it load again, so it sees the limits just edited.
        click(main, R.id.main_rb);
        click(main, R.id.check_goods_rb);
        GridView grid = grid(3);
        click(main, R.id.all_select);
        // A random pick of 5 fills every goods to its limit: 2, 2 and 1.
        assertEquals("2", count(grid, 0));
        assertEquals("2", count(grid, 1));
        assertEquals("1", count(grid, 2));
    }

    @Test
    public void noMoreThanThePackagesTotalGoesInADelivery() throws Exception {
        GridView grid = grid(3);
        // Four of goods 2 are within its limit, so all four taps count.
        for (int i = 0; i < 4; i++) {
            tap(grid, 2, R.id.plus_rl);
        }
        tap(grid, 0, R.id.plus_rl);
        // Four of goods 2 plus one of goods 0 reach the package total of 5.
        assertEquals("已选择5种蔬菜,还可再选0种", text(main, R.id.check_state_tv));
        tap(grid, 1, R.id.plus_rl);
        waitForToast("购买数量已达上限");
        // The refused goods keeps a count of 0 and the counter is unchanged.
        assertEquals("0", count(grid, 1));
        assertEquals("已选择5种蔬菜,还可再选0种", text(main, R.id.check_state_tv));
    }

    @Test
    public void confirmingByPickUpMakesThePackageOrderAndUsesADelivery() throws Exception {
        GridView grid = grid(3);
        tap(grid, 0, R.id.plus_rl);
        tap(grid, 0, R.id.plus_rl);
        // Goods 0 twice and goods 1 once; the order later records a total of 2 for its first
        // goods.
        tap(grid, 1, R.id.plus_rl);
        store.find("goods", "id", "1").addProperty("title", "有机西红柿 message 礼盒"); // the word is no error
        click(main, R.id.next_btn);
        SureCheckGoodsActivity sure = (SureCheckGoodsActivity) Screens.follow(main);
        // all_rl is shown once the screen's data has loaded; the texts are read only after that.
        Screens.waitFor(() -> sure.findViewById(R.id.all_rl).isShown());
        assertEquals("北京市北京市朝阳区建国路88号", text(sure, R.id.address_tv));
        assertEquals("¥32.1", text(sure, R.id.price_tv));
        assertEquals("¥8.0", text(sure, R.id.express_tv));
        // Two goods rows, one for each chosen goods.
        assertEquals(2, ((ListView) sure.findViewById(R.id.goods_listview)).getAdapter().getCount());

        click(sure, R.id.self_express_cb);
        // Ticking self pick-up shows the pick-up section with a preselected store.
        assertTrue(sure.findViewById(R.id.myself_ly).isShown());
        assertEquals("朝阳门店", text(sure, R.id.get_self_name_tv));
        click(sure, R.id.get_self_address_rl);
        Activity carriers = Screens.follow(sure);
        ((ListView) carriers.findViewById(R.id.listView)).getChildAt(1).findViewById(R.id.content_rl).performClick();
        returnTo(sure, carriers);
        // The second carrier row was tapped, so its name now shows and the order later carries
        // carrier id 2.
        assertEquals("海淀门店", text(sure, R.id.get_self_name_tv));
        click(sure, R.id.consignee_rl);
        Activity addresses = Screens.follow(sure);
        ListView list = (ListView) addresses.findViewById(R.id.listView);
        // The child count is awaited as well as the adapter, because getChildAt needs rows that
        // are laid out.
        Screens.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2 && list.getChildCount() == 2);
        list.getChildAt(1).findViewById(R.id.content_rl).performClick();
        returnTo(sure, addresses);
        assertEquals("王小明", text(sure, R.id.consignee_name_tv));

        ((TextView) sure.findViewById(R.id.remark_et)).setText("放门口");
        click(sure, R.id.sure_tv);
        // Submitting finishes the confirm screen; the screen it started is read only after that.
        Screens.waitFor(sure::isFinishing);
        Activity state = Screens.follow(sure);
        assertTrue(state instanceof OrderStateActivity);
        JsonArray orders = store.find("members", "id", "1001").getAsJsonArray("orders");
        // The new order is the last one in the member's orders array.
        JsonObject order = orders.get(orders.size() - 1).getAsJsonObject();
        // The state screen shows the order number once its load completes, so that text is
        // awaited.
        Screens.waitFor(() -> text(state, R.id.order_number_tv).equals(order.get("ordersn").getAsString()));
        assertEquals(order.get("id").getAsString(), state.getIntent().getStringExtra("order_state_id"));
        assertEquals(1, order.get("from_package").getAsInt());
        assertEquals("2", order.getAsJsonObject("carrier").get("id").getAsString());
        assertEquals("2", order.getAsJsonObject("address").get("id").getAsString());
        assertEquals("放门口", order.get("remark").getAsString());
        assertEquals(2, order.getAsJsonArray("goods").get(0).getAsJsonObject().get("total").getAsInt());
        // Confirming used one delivery of the first package: delivered is now 2.
        assertEquals(2, pack(0).get("delivered").getAsInt());

        // home and back to the tab: the package has one delivery less left
        click(state, R.id.back_main_tv);
        // Idling lets the main screen come back before the tab is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        click(main, R.id.check_goods_rb);
        grid(3);
        Screens.waitFor(() -> text(main, R.id.buy_times_tv).equals("2"));
        // After one more delivery buy_times drops from 3 to 2 and can_buy_times rises from 2 to 3.
        assertEquals("3", text(main, R.id.can_buy_times_tv));
    }

    /** The package orders, from the me tab's row. */
    private Activity packageOrders() throws Exception {
        click(main, R.id.personal_rb);
        // The me tab's row is awaited until it is shown, since clicking it earlier would miss.
        Screens.waitFor(() -> main.findViewById(R.id.check_order_rl) != null && main.findViewById(R.id.check_order_rl).isShown());
        click(main, R.id.check_order_rl);
        Activity orders = Screens.follow(main);
        assertTrue(orders instanceof MyCheckOrderListActivity);
        return orders;
    }

    private static void opened(Activity from, Class<?> screen, String orderId) {
        // Robolectric hands back each started intent once, so every call checks the next start
        // after the last one checked.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(orderId, intent.getStringExtra("order_id"));
    }

    private JsonObject order(String id) {
        // Returns null when no order has the id, which lets a test assert that an order was
        // deleted.
        return store.find("members", "id", "1001").getAsJsonArray("orders").asList().stream()
                .map(o -> o.getAsJsonObject()).filter(o -> o.get("id").getAsString().equals(id)).findFirst().orElse(null);
    }

    @Test
    public void thePackageOrdersListByTabAndAreCancelledPaidAndRatedFromTheirRows() throws Exception {
        Activity orders = packageOrders();
        ListView list = rows(orders, 2);
        View unpaid = row(list, 0);
        assertEquals("PK2025031500014", ((TextView) unpaid.findViewById(R.id.sn_tv)).getText().toString());
        assertEquals("待付款", ((TextView) unpaid.findViewById(R.id.order_status_tv)).getText().toString());
        // The first row is the unpaid order 14.
        assertEquals("¥8.00", ((TextView) unpaid.findViewById(R.id.order_price_tv)).getText().toString());
        // A downward pull on the refresh layout reloads the list and shows the refresh toast.
        Screens.pull(orders.findViewById(R.id.fresh_ly), -600);
        waitForToast(orders.getString(R.string.refresh_all));
        unpaid.findViewById(R.id.go_buy_status_tv).performClick();
        // Paying an unpaid row opens the pay-method screen for order 14.
        opened(orders, PayMethodActivity.class, "14");

        click(orders, R.id.order_status_wait_evaluate_rb);
        View rated = row(rows(orders, 1), 0);
        assertEquals("PK2025031400013", ((TextView) rated.findViewById(R.id.sn_tv)).getText().toString());
        rated.findViewById(R.id.go_buy_status_tv).performClick();
        // The row under the wait-evaluate tab is order 13, and its button opens the comment
        // screen.
        opened(orders, CommentActivity.class, "13");

        click(orders, R.id.order_all_rb);
        // Cancelling the first row under all removes order 14 from the list, so one row remains.
        row(rows(orders, 2), 0).findViewById(R.id.del_order_tv).performClick();
        confirm("取消订单成功!");
        rows(orders, 1);
        // In the store the cancelled order is kept with status -1.
        assertEquals(-1, order("14").get("status").getAsInt());
    }

    @Test
    public void thePackageOrdersAskAgainForAPageThatFailed() throws Exception {
        JsonArray all = store.find("members", "id", "1001").getAsJsonArray("orders");
        // Nine copies of order 14 bring the member to 11 orders: a first page of 10 and a second
        // page holding only the oldest, order 13.
        for (int i = 0; i < 9; i++) {
            all.add(order("14").deepCopy());
        }
        Activity orders = packageOrders();
        ListView list = rows(orders, 10);
        list.setSelection(9);
        // Scrolling to the tenth row puts the list at its end so a pull-up asks for the second
        // page.
        Screens.waitFor(() -> list.getLastVisiblePosition() == 9);
        // a server error on the second page, which holds the oldest order: the next pull asks for it again
        OrdersTest.pullUpPastAFailedPage(orders, order("13").getAsJsonArray("goods").get(0).getAsJsonObject());
        // After the retry, the eleventh row is order 13.
        assertEquals("PK2025031400013", text(row(rows(orders, 11), 10), R.id.sn_tv));
    }

    @Test
    public void thePackageOrdersOutliveAnswersThatFailToLoadOrReloadThem() throws Exception {
        JsonObject member = store.find("members", "id", "1001");
        JsonArray tokens = member.getAsJsonArray("tokens");
        click(main, R.id.personal_rb);
        // The me tab is shown before the tokens are replaced, so packageOrders only has to click
        // its row.
        Screens.waitFor(() -> main.findViewById(R.id.check_order_rl) != null && main.findViewById(R.id.check_order_rl).isShown());
        // The member's token array is swapped for an empty one; the old array is handed on along
        // with the member.
        member.add("tokens", new JsonArray());
        OrdersTest.outlivesFailedAnswers(packageOrders(), member, tokens, MyCheckOrderListActivity.FRESH_LAYOUT, 2);
    }

    @Test
    public void aRatedPackageOrdersDetailOffersItsCommentAndDeletesIt() throws Exception {
        Activity orders = packageOrders();
        ((ListView) row(rows(orders, 2), 1).findViewById(R.id.cart_item_listview)).performItemClick(null, 0, 0);
        Activity detail = Screens.follow(orders);
        assertTrue(detail instanceof MyCheckOrderDetailActivity);
        Screens.waitFor(() -> detail.findViewById(R.id.all_rl).isShown());
        assertEquals("PK2025031400013", text(detail, R.id.sn_tv));
        assertEquals("已完成", text(detail, R.id.order_status_tv));
        assertEquals("自提", text(detail, R.id.shipping_tv));
        // Goods money and pay money come from order 13's record.
        assertEquals("¥91.90", text(detail, R.id.goods_money_tv));
        assertEquals("¥0.00", text(detail, R.id.pay_money_tv));
        assertEquals(3, ((ListView) detail.findViewById(R.id.goods_listview)).getAdapter().getCount());
        click(detail, R.id.go_pay_tv);
        // On a rated order the detail's pay button opens the comment screen for order 13.
        opened(detail, CommentActivity.class, "13");

        click(detail, R.id.cancel_tv);
        confirm("删除订单成功!");
        Screens.waitFor(detail::isFinishing);
        rows(orders, 1);
        // Deleting removes order 13 from the store altogether, unlike cancelling, which only sets
        // a status.
        assertNull(order("13"));

        // the unpaid one's detail offers no buttons
        ((ListView) row(rows(orders, 1), 0).findViewById(R.id.cart_item_listview)).performItemClick(null, 0, 0);
        Activity unpaid = Screens.follow(orders);
        Screens.waitFor(() -> unpaid.findViewById(R.id.all_rl).isShown() && text(unpaid, R.id.order_status_tv).equals("待支付"));
        // The unpaid order's detail hides the whole bottom bar.
        assertFalse(unpaid.findViewById(R.id.bottom_ly).isShown());
    }

}
