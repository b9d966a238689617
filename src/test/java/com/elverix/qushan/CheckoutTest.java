/*
 * Robolectric tests of the cart tab, the order confirm screen, the payment screen and the payment
 * result, all run against a reset stub store. Setup logs in from the cart tab and resumes
 * `MainActivity` by hand so the cart loads. `confirmScreen` selects both cart rows and opens the
 * confirm screen, `placeOrder` confirms the order there, and `payScreen` chains the two to reach
 * the pay screen. Checks read the member's JSON fresh each time; `order()` takes the member's last
 * order as the one just created.
 */
package com.elverix.qushan;

import static com.elverix.qushan.AccountTest.click;
import static com.elverix.qushan.AccountTest.waitForToast;
import static com.elverix.qushan.Screens.returnTo;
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
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.elverix.qushan.activity.MyOrderDetailActivity;
import com.elverix.qushan.activity.OrderStateActivity;
import com.elverix.qushan.activity.OrderSureActivity;
import com.elverix.qushan.activity.PayMethodActivity;
import com.elverix.qushan.fragment.MainFragment;
import com.elverix.qushan.info.address.AddressInfo;
import com.elverix.qushan.util.TimeUtil;
import com.elverix.qushan.view.dialog.SureDialog;
import com.elverix.qushan.wxapi.WXPayEntryActivity;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.time.LocalDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.Store;
import backend.StubServer;

/** The cart tab, confirming an order, paying it and the payment's result. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {
    private Store store;
    private MainActivity main;

    @Before
    public void loggedIn() throws Exception {
        store = StubServer.start();
        store.reset();
        store.find("goods", "id", "3").addProperty("title", "东北大米 5kg status"); // the word is no error
        main = Screens.startMain();
        Screens.login(main, R.id.cart_rb, "13800000001", "123456");
        // back from the login screen, the system resumes MainActivity, which loads the cart count
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
    }

    /**
     * Blocks until both cart entries from the reset store are listed.
     */
    private ListView cartList() throws InterruptedException {
        ListView list = (ListView) main.findViewById(R.id.goods_list_lv);
        Screens.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        return list;
    }

    /** Confirms the order screen's order and waits for the screen to close. */
    private static void placeOrder(OrderSureActivity sure) throws InterruptedException {
        click(sure, R.id.sure_btn);
        confirm("亲,确认创建订单吗?");
        Screens.waitFor(sure::isFinishing);
    }

    /**
     * The dialog text is asserted before clicking, so a wrong question fails the test and leaves
     * the dialog open.
     */
    private static void confirm(String question) throws InterruptedException {
        Dialog dialog = shown(SureDialog.class);
        assertEquals(question, ((TextView) dialog.findViewById(R.id.content_tv)).getText().toString());
        dialog.findViewById(R.id.sure_tv).performClick();
    }

    private JsonArray cart() {
        return member().getAsJsonArray("cart");
    }

    @Test
    public void cartSelectsChangesDeletesAndClearsWithTheBadgeFollowing() throws Exception {
        ListView list = cartList();
        // The tab bar is the parent of `bottom_fl`; its texts are searched for the badge number.
        View tabs = (View) main.findViewById(R.id.bottom_fl).getParent();
        Screens.waitFor(() -> Screens.texts(tabs).contains("3"));
        list.getChildAt(0).findViewById(R.id.item_select).performClick();
        Screens.waitFor(() -> text(main, R.id.next_btn).equals("下单(1)"));
        assertEquals("¥25.60", text(main, R.id.shop_allprice_view));
        click(main, R.id.all_select);
        assertEquals("下单(2)", text(main, R.id.next_btn));
        assertEquals("¥75.50", text(main, R.id.shop_allprice_view));

        list.getChildAt(1).findViewById(R.id.plus_rl).performClick();
        Screens.waitFor(() -> text(main, R.id.shop_allprice_view).equals("¥125.40"));
        assertEquals(2, cart().get(1).getAsJsonObject().get("total").getAsInt());
        Screens.waitFor(() -> Screens.texts(tabs).contains("4"));

        list.getChildAt(0).findViewById(R.id.price_iv).performClick();
        confirm("确认删除该商品?");
        Screens.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("2", cart().get(0).getAsJsonObject().get("id").getAsString());
        Screens.waitFor(() -> Screens.texts(tabs).contains("2"));

        click(main, R.id.delete_all_iv);
        confirm("确认清空菜篮?");
        Screens.waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals(0, cart().size());
        assertTrue(main.findViewById(R.id.empty_ly).isShown());
        assertFalse(Screens.texts(tabs).contains("2"));
    }

    /** Both cart rows chosen, 下单 opens the confirm screen, loaded. */
    private OrderSureActivity confirmScreen() throws Exception {
        cartList();
        click(main, R.id.all_select);
        click(main, R.id.next_btn);
        OrderSureActivity sure = (OrderSureActivity) Screens.follow(main);
        Screens.waitFor(() -> sure.findViewById(R.id.all_rl).isShown());
        return sure;
    }

    private JsonObject member() {
        return store.find("members", "id", "1001");
    }

    /** The member gets a coupon of the data file's kind, the given days ago. */
    private void giveCoupon(String id, String kind, int daysAgo) {
        JsonObject coupon = new JsonObject();
        coupon.addProperty("id", id);
        coupon.addProperty("couponid", kind);
        coupon.addProperty("gettime", System.currentTimeMillis() / 1000 - daysAgo * 86400L);
        coupon.addProperty("orderid", "");
        member().getAsJsonArray("coupons").add(coupon);
    }

    @Test
    public void confirmTotalsTheCartWithFreightCouponAndPointsAndCreatesTheOrder() throws Exception {
        member().add("coupons", new JsonArray());
        // 10 off from 100, valid 7 days after it is got: got now, and got 8 days ago
        giveCoupon("31", "6", 0);
        giveCoupon("32", "6", 8);
        // 50 off from 300
        giveCoupon("33", "5", 0);
        OrderSureActivity sure = confirmScreen();
        assertEquals("北京市北京市朝阳区建国路88号", text(sure, R.id.address_tv));
        assertEquals("¥75.50", text(sure, R.id.price_total_tv));
        assertEquals("¥8.00", text(sure, R.id.freight_tv));
        // the silver level's 9.8 折 off the goods
        assertEquals("会员折扣(9.8折)", text(sure, R.id.discount_point_tv));
        // The discount is 2% of the goods total: 75.50 × 0.02 = 1.51. The total is then 75.50 +
        // 8.00 − 1.51 = 81.99. The coupon row stays hidden because 75.50 meets neither coupon's
        // minimum.
        assertEquals("1.51", text(sure, R.id.discount_price_tv));
        assertEquals("¥81.99", text(sure, R.id.shop_allprice_view));
        assertFalse(sure.findViewById(R.id.coupon_rl).isShown());
        ListView goods = (ListView) sure.findViewById(R.id.goods_listview);
        goods.getChildAt(1).findViewById(R.id.plus_rl).performClick();
        // At 125.40 the freight drops to 0.00. The piece count is 2 + 2 = 4.
        Screens.waitFor(() -> text(sure, R.id.price_total_tv).equals("¥125.40"));
        assertEquals("¥0.00", text(sure, R.id.freight_tv));
        assertEquals("共4件菜品", text(sure, R.id.goods_num_tv));

        click(sure, R.id.coupon_rl);
        Activity coupons = Screens.follow(sure);
        ListView list = (ListView) coupons.findViewById(R.id.coupon_listview);
        // Only one coupon is offered: the 8-day-old one is past its 7 days, and 125.40 is below
        // the other coupon's 300.
        Screens.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals(LocalDate.now().plusDays(7).toString(), text(list.getChildAt(0), R.id.end_time_tv));
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        click(coupons, R.id.sure_use_bt);
        returnTo(sure, coupons);
        // 125.40 − 2.508 discount − 10 coupon = 112.892, shown as 112.89. The discount is taken on
        // the goods before the coupon.
        assertEquals("¥112.89", text(sure, R.id.shop_allprice_view));
        ((TextView) sure.findViewById(R.id.used_luzhu_et)).setText("50");
        // 50 points take off 5.00, so ten points count as one yuan.
        assertEquals("¥107.89", text(sure, R.id.shop_allprice_view));

        placeOrder(sure);
        Activity pay = Screens.follow(sure);
        JsonObject order = order();
        assertEquals(order.get("id").getAsString(), pay.getIntent().getStringExtra("order_id"));
        assertEquals("107.89", order.get("price").getAsString());
        assertEquals(2, order.getAsJsonArray("goods").get(1).getAsJsonObject().get("total").getAsInt());
        assertEquals(0, cart().size());
        // Coupon 31, added first, is marked with the new order. The credit ending at 50 after 50
        // were spent means the member started with 100.
        assertEquals(order.get("id").getAsString(), member().getAsJsonArray("coupons").get(0).getAsJsonObject().get("orderid").getAsString());
        assertEquals(50, member().get("credit").getAsInt());
    }

    @Test
    public void pickUpTakesTheChosenPointAndAddressWithoutFreight() throws Exception {
        OrderSureActivity sure = confirmScreen();
        click(sure, R.id.self_express_cb);
        Screens.waitFor(() -> sure.findViewById(R.id.myself_ly).isShown());
        assertEquals("¥73.99", text(sure, R.id.shop_allprice_view));
        assertEquals("朝阳门店", text(sure, R.id.get_self_name_tv));
        click(sure, R.id.get_self_address_rl);
        Activity carriers = Screens.follow(sure);
        ((ListView) carriers.findViewById(R.id.listView)).getChildAt(1).findViewById(R.id.content_rl).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        returnTo(sure, carriers);
        assertEquals("海淀门店", text(sure, R.id.get_self_name_tv));

        click(sure, R.id.consignee_rl);
        Activity addresses = Screens.follow(sure);
        // The address list is told the current address, id 1, so it can tick that row.
        assertEquals("1", addresses.getIntent().getStringExtra("id"));
        // the address list (whose endpoint the address book serves) gives back the second address
        AddressInfo second = new Gson().fromJson(member().getAsJsonArray("addresses").get(1), AddressInfo.class);
        // The list's answer is fed back directly with result code 0, as the list itself returns
        // it.
        shadowOf(sure).receiveResult(addresses.getIntent(), 0, new Intent().putExtra("address_obj", second));
        placeOrder(sure);
        JsonObject order = order();
        assertEquals("1", order.get("dispatchtype").getAsString());
        assertEquals("2", order.getAsJsonObject("carrier").get("id").getAsString());
        assertEquals("2", order.getAsJsonObject("address").get("id").getAsString());
        assertEquals("73.99", order.get("price").getAsString());
    }

    @Test
    public void pickUpWithAnAddressAddedOnTheWayTakesTheShownPoint() throws Exception {
        JsonArray addresses = member().getAsJsonArray("addresses");
        member().add("addresses", new JsonArray());
        OrderSureActivity sure = confirmScreen();
        click(sure, R.id.self_express_cb);
        Screens.waitFor(() -> sure.findViewById(R.id.myself_ly).isShown());
        assertEquals("朝阳门店", text(sure, R.id.get_self_name_tv));
        click(sure, R.id.add_address_rl);
        Activity list = Screens.follow(sure);
        // the member adds an address in the list and picks it
        member().add("addresses", addresses);
        AddressInfo added = new Gson().fromJson(addresses.get(0), AddressInfo.class);
        shadowOf(sure).receiveResult(list.getIntent(), 0, new Intent().putExtra("address_obj", added));
        placeOrder(sure);
        JsonObject order = order();
        assertEquals("1", order.get("dispatchtype").getAsString());
        assertEquals("朝阳门店", order.getAsJsonObject("carrier").get("storename").getAsString());
    }

    @Test
    public void confirmWithoutAnAddressAsksForOne() throws Exception {
        member().add("addresses", new JsonArray());
        OrderSureActivity sure = confirmScreen();
        assertTrue(sure.findViewById(R.id.add_address_rl).isShown());
        click(sure, R.id.sure_btn);
        waitForToast("请添加配送地址");
        assertFalse(ShadowDialog.getLatestDialog() instanceof SureDialog);
    }

    /** The cart's two goods ordered by courier, on the pay screen. */
    private PayMethodActivity payScreen() throws Exception {
        OrderSureActivity sure = confirmScreen();
        placeOrder(sure);
        PayMethodActivity pay = (PayMethodActivity) Screens.follow(sure);
        // The order number appears once the pay screen has loaded the order.
        Screens.waitFor(() -> !text(pay, R.id.order_number_tv).isEmpty());
        return pay;
    }

    /** The order that the checkout made: the member's last. */
    private JsonObject order() {
        JsonArray orders = member().getAsJsonArray("orders");
        return orders.get(orders.size() - 1).getAsJsonObject();
    }

    @Test
    public void balancePaymentTakesThePriceAndMarksTheOrderPaid() throws Exception {
        PayMethodActivity pay = payScreen();
        assertEquals(order().get("ordersn").getAsString(), text(pay, R.id.order_number_tv));
        assertEquals("¥81.99", text(pay, R.id.order_money_tv));
        assertFalse(pay.findViewById(R.id.credit_hint_ly).isShown());
        click(pay, R.id.credit_rl);
        click(pay, R.id.sure_pay_bt);
        Screens.waitFor(pay::isFinishing);
        assertTrue(Screens.follow(pay) instanceof OrderStateActivity);
        assertEquals("118.01", member().get("balance").getAsString());
        assertEquals(1, order().get("status").getAsInt());
        JsonObject log = member().getAsJsonArray("logs").get(member().getAsJsonArray("logs").size() - 1).getAsJsonObject();
        assertEquals("credit2", log.get("type").getAsString());
        assertEquals("-81.99", log.get("num").getAsString());
    }

    @Test
    public void balanceBelowThePriceIsNotOffered() throws Exception {
        member().addProperty("balance", "50.00");
        PayMethodActivity pay = payScreen();
        assertTrue(pay.findViewById(R.id.credit_hint_ly).isShown());
        click(pay, R.id.credit_rl);
        assertFalse(((CheckBox) pay.findViewById(R.id.credit_cb)).isChecked());
        click(pay, R.id.sure_pay_bt);
        waitForToast("请选择支付方式");
        assertEquals("50.00", member().get("balance").getAsString());
        assertEquals(0, order().get("status").getAsInt());
    }

    @Test
    public void weChatPaymentComesBackUnpaidAndTheOrderStaysUnpaid() throws Exception {
        Screens.installWeChat();
        PayMethodActivity pay = payScreen();
        click(pay, R.id.wechat_rl);
        click(pay, R.id.sure_pay_bt);
        // WeChat hands its result to the app's callback screen
        Screens.waitFor(() -> {
            Intent last = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return last != null && last.getComponent().getClassName().equals(WXPayEntryActivity.class.getName());
        });
        Intent callback = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The last request recorded in `WXAPIFactory.SENT` must carry the prepay id that the store
        // saved on the order.
        assertEquals(order().get("prepayid").getAsString(), ((PayReq) WXAPIFactory.SENT.get(WXAPIFactory.SENT.size() - 1)).prepayId);
        Activity entry = Screens.start(WXPayEntryActivity.class, callback);
        assertTrue(entry.isFinishing());
        Screens.waitFor(pay::isFinishing);
        Activity state = Screens.follow(pay);
        // The callback screen closes itself, and the pay screen reports a failure; the order stays
        // unpaid and the balance untouched.
        assertEquals("PayFailure", state.getIntent().getStringExtra("order_state_from"));
        assertEquals("微信支付", text(state, R.id.pay_method_tv));
        assertEquals(0, order().get("status").getAsInt());
        assertEquals("200.00", member().get("balance").getAsString());
    }

    @Test
    public void paidResultShowsTheOrderOpensItAndGoesBackHome() throws Exception {
        PayMethodActivity pay = payScreen();
        click(pay, R.id.credit_rl);
        click(pay, R.id.sure_pay_bt);
        Screens.waitFor(pay::isFinishing);
        Activity state = Screens.follow(pay);
        assertEquals(order().get("ordersn").getAsString(), text(state, R.id.order_number_tv));
        // `createtime` is in seconds; appending three zeros turns it into milliseconds for
        // `long2DateMin`.
        assertEquals(TimeUtil.long2DateMin(order().get("createtime").getAsString() + "000"), text(state, R.id.order_time_tv));
        assertEquals("余额支付", text(state, R.id.pay_method_tv));

        click(state, R.id.look_detail_tv);
        Intent detail = shadowOf(state).getNextStartedActivity();
        assertEquals(MyOrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(order().get("id").getAsString(), detail.getStringExtra("order_id"));

        click(state, R.id.back_main_tv);
        // Going home starts `MainActivity` again. After idling, the existing main screen shows its
        // home tab and `MainFragment`.
        assertEquals(MainActivity.class.getName(), shadowOf(state).getNextStartedActivity().getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((RadioButton) main.findViewById(R.id.main_rb)).isChecked());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.id_content) instanceof MainFragment);
        // the me tab shows the balance that the payment left
        click(main, R.id.personal_rb);
        Screens.waitFor(() -> Screens.texts(main.getWindow().getDecorView()).contains("118.01"));
    }

}
