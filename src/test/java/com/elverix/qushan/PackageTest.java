package com.elverix.qushan;

import static com.elverix.qushan.AccountTest.click;
import static com.elverix.qushan.AccountTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.elverix.qushan.activity.OrderStateActivity;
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
        store = StubServer.start();
        store.reset();
        main = Screens.startMain();
        Screens.login(main, R.id.check_goods_rb, "13800000001", "123456");
        // back from the login screen, the system resumes MainActivity
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private JsonObject pack(int index) {
        return store.find("members", "id", "1001").getAsJsonArray("packages").get(index).getAsJsonObject();
    }

    /** The tab's goods grid once it holds {@code count} goods. */
    private GridView grid(int count) throws InterruptedException {
        Screens.waitFor(() -> main.findViewById(R.id.type_goods_listview) != null);
        GridView grid = (GridView) main.findViewById(R.id.type_goods_listview);
        Screens.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == count);
        return grid;
    }

    /** The grid's goods at {@code position}, scrolled to. */
    private static View goods(GridView grid, int position) {
        grid.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        return grid.getChildAt(position - grid.getFirstVisiblePosition());
    }

    private static void tap(GridView grid, int position, int button) {
        goods(grid, position).findViewById(button).performClick();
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
        assertEquals(2, ((Spinner) main.findViewById(R.id.type_spinner)).getAdapter().getCount());
        assertEquals("2", text(main, R.id.can_buy_times_tv));
        assertEquals("3", text(main, R.id.buy_times_tv));
        assertEquals("随机5种", text(main, R.id.all_select));
        // 山东大葱 may go twice in a delivery
        tap(grid, 1, R.id.plus_rl);
        tap(grid, 1, R.id.plus_rl);
        tap(grid, 1, R.id.plus_rl);
        waitForToast("该商品数量不足");
        assertEquals("2", count(grid, 1));
        tap(grid, 1, R.id.minus_rl);
        tap(grid, 0, R.id.plus_rl);
        assertEquals("已选择2种蔬菜,还可再选3种", text(main, R.id.check_state_tv));

        // the second package: 4 goods, 2 to a delivery, none delivered yet; its count starts afresh
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        ((Spinner) main.findViewById(R.id.type_spinner)).setSelection(1);
        System.clearProperty("robolectric.useRealSpinnerSelection");
        GridView second = grid(4);
        Screens.waitFor(() -> text(main, R.id.buy_times_tv).equals("2"));
        assertEquals("1", text(main, R.id.can_buy_times_tv));
        assertEquals("随机2种", text(main, R.id.all_select));
        assertEquals("已选择0种蔬菜,还可再选2种", text(main, R.id.check_state_tv));
        tap(second, 3, R.id.plus_rl);
        assertEquals("已选择1种蔬菜,还可再选1种", text(main, R.id.check_state_tv));

        // 随机 picks two of the four goods, one each
        click(main, R.id.all_select);
        GridView picked = grid(2);
        assertEquals("1", count(picked, 0));
        assertEquals("1", count(picked, 1));
        click(main, R.id.next_btn);
        Activity sure = Screens.follow(main);
        assertTrue(sure instanceof SureCheckGoodsActivity);
        assertEquals("2", sure.getIntent().getStringExtra("packageid"));
        String[] goods = sure.getIntent().getStringExtra("goods").split("\\|");
        assertEquals(2, goods.length);
        assertTrue(goods[0].endsWith(",0,1") && goods[1].endsWith(",0,1") && !goods[0].equals(goods[1]));
    }

    @Test
    public void noMoreThanThePackagesTotalGoesInADelivery() throws Exception {
        GridView grid = grid(3);
        for (int i = 0; i < 4; i++) {
            tap(grid, 2, R.id.plus_rl);
        }
        tap(grid, 0, R.id.plus_rl);
        assertEquals("已选择5种蔬菜,还可再选0种", text(main, R.id.check_state_tv));
        tap(grid, 1, R.id.plus_rl);
        waitForToast("购买数量已达上限");
        assertEquals("0", count(grid, 1));
        assertEquals("已选择5种蔬菜,还可再选0种", text(main, R.id.check_state_tv));
    }

    @Test
    public void confirmingByPickUpMakesThePackageOrderAndUsesADelivery() throws Exception {
        GridView grid = grid(3);
        tap(grid, 0, R.id.plus_rl);
        tap(grid, 0, R.id.plus_rl);
        tap(grid, 1, R.id.plus_rl);
        click(main, R.id.next_btn);
        SureCheckGoodsActivity sure = (SureCheckGoodsActivity) Screens.follow(main);
        Screens.waitFor(() -> sure.findViewById(R.id.all_rl).isShown());
        assertEquals("北京市北京市朝阳区建国路88号", text(sure, R.id.address_tv));
        assertEquals("¥32.1", text(sure, R.id.price_tv));
        assertEquals("¥8.0", text(sure, R.id.express_tv));
        assertEquals(2, ((ListView) sure.findViewById(R.id.goods_listview)).getAdapter().getCount());

        click(sure, R.id.self_express_cb);
        assertTrue(sure.findViewById(R.id.myself_ly).isShown());
        assertEquals("朝阳门店", text(sure, R.id.get_self_name_tv));
        click(sure, R.id.get_self_address_rl);
        Activity carriers = Screens.follow(sure);
        ((ListView) carriers.findViewById(R.id.listView)).getChildAt(1).findViewById(R.id.content_rl).performClick();
        returnTo(sure, carriers);
        assertEquals("海淀门店", text(sure, R.id.get_self_name_tv));
        click(sure, R.id.consignee_rl);
        Activity addresses = Screens.follow(sure);
        ListView list = (ListView) addresses.findViewById(R.id.listView);
        Screens.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2 && list.getChildCount() == 2);
        list.getChildAt(1).findViewById(R.id.content_rl).performClick();
        returnTo(sure, addresses);
        assertEquals("王小明", text(sure, R.id.consignee_name_tv));

        ((TextView) sure.findViewById(R.id.remark_et)).setText("放门口");
        click(sure, R.id.sure_tv);
        Screens.waitFor(sure::isFinishing);
        Activity state = Screens.follow(sure);
        assertTrue(state instanceof OrderStateActivity);
        JsonArray orders = store.find("members", "id", "1001").getAsJsonArray("orders");
        JsonObject order = orders.get(orders.size() - 1).getAsJsonObject();
        assertEquals(order.get("id").getAsString(), state.getIntent().getStringExtra("order_state_id"));
        assertEquals(1, order.get("from_package").getAsInt());
        assertEquals("2", order.getAsJsonObject("carrier").get("id").getAsString());
        assertEquals("2", order.getAsJsonObject("address").get("id").getAsString());
        assertEquals("放门口", order.get("remark").getAsString());
        assertEquals(2, order.getAsJsonArray("goods").get(0).getAsJsonObject().get("total").getAsInt());
        assertEquals(2, pack(0).get("delivered").getAsInt());

        // home and back to the tab: the package has one delivery less left
        click(state, R.id.back_main_tv);
        shadowOf(Looper.getMainLooper()).idle();
        click(main, R.id.check_goods_rb);
        grid(3);
        Screens.waitFor(() -> text(main, R.id.buy_times_tv).equals("2"));
        assertEquals("3", text(main, R.id.can_buy_times_tv));
    }

    /** The screen that {@code from} started for a result has finished: its result goes back. */
    private static void returnTo(Activity from, Activity finished) throws InterruptedException {
        Screens.waitFor(finished::isFinishing);
        shadowOf(from).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
