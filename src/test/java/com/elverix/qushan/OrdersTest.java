/*
 * Exercises the order screens reached from the me tab, against the stub server's Store, with a
 * member logged in before each test. Tests open an order list from a me-tab row, wait with rows()
 * for the adapter to hold an exact count, and build row views from the adapter. They open
 * MyOrderDetailActivity by clicking a row's goods list. Actions on a row or a detail end in a
 * SureDialog or a toast. Each test then reads the order back from the Store by id to check its new
 * status, or that it is gone. The rating tests go through CommentActivity's static commentInfoList
 * and, for album photos, a MediaStoreProvider registered as the media store.
 */
package com.elverix.qushan;

import static com.elverix.qushan.AccountTest.click;
import static com.elverix.qushan.AccountTest.waitForToast;
import static com.elverix.qushan.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.elverix.qushan.activity.CommentActivity;
import com.elverix.qushan.activity.GoodsDetailActivity;
import com.elverix.qushan.activity.commentActivity.ImageGridActivity;
import com.elverix.qushan.activity.MyOrderDetailActivity;
import com.elverix.qushan.activity.MyOrderListActivity;
import com.elverix.qushan.activity.ReturnMoneyActivity;
import com.elverix.qushan.view.dialog.SureDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import backend.Store;
import backend.StubServer;

/** The member's orders from the me tab: the list by status, the detail, and what each status allows. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
    /**
     * Live server data. order() reads from it, so every lookup reflects what the app's requests
     * have changed so far.
     */
    private Store store;
    private MainActivity main;

    @Before
    public void loggedIn() throws Exception {
        store = StubServer.start();
        store.reset();
        // A fresh process: the rating screen's static rows of an earlier test are gone.
        CommentActivity.commentInfoList.clear();
        main = Screens.startMain();
        Screens.login(main, R.id.personal_rb, "13800000001", "123456");
        // Waiting for the unpaid row to show ensures the logged-in me tab, with its order
        // counters, is laid out before a test clicks one of its rows.
        Screens.waitFor(() -> main.findViewById(R.id.wait_pay_ly) != null && main.findViewById(R.id.wait_pay_ly).isShown());
    }

    /** The order list opened from one of the me tab's order rows. */
    private Activity orders(int row) throws Exception {
        // The row's id picks the list's starting status: all orders, unpaid, awaiting receipt,
        // ready to ship or refunding.
        click(main, row);
        Activity list = Screens.follow(main);
        assertTrue(list instanceof MyOrderListActivity);
        return list;
    }

    /**
     * Polls until the adapter holds exactly count rows, so a wrong count times out rather than
     * passing on a partial load. The ListView is returned so tests can keep reading it after
     * switching status tabs.
     */
    static ListView rows(Activity activity, int count) throws InterruptedException {
        ListView list = (ListView) activity.findViewById(R.id.lv_order);
        Screens.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    /**
     * Pulls the list up while the order line's goods count makes the server fail the next page,
     * lets that answer arrive, mends the count and pulls up again.
     */
    static void pullUpPastAFailedPage(Activity orders, JsonObject line) throws InterruptedException {
        // The original element is kept so the line can be restored exactly, whatever its JSON
        // type.
        JsonElement total = line.get("total");
        line.addProperty("total", "x");
        // A negative distance of -600 drags the refresh layout upward, the load-more direction.
        Screens.pull(orders.findViewById(R.id.fresh_ly), -600);
        // Settling before restoring total keeps the mend from landing while the failing request is
        // still being answered.
        Screens.settled();
        line.add("total", total);
        Screens.pull(orders.findViewById(R.id.fresh_ly), -600);
    }

    static View row(ListView list, int position) {
        // Passing no convertView builds a fresh row from the adapter's data, so its text can be
        // read even when the row is off screen.
        return list.getAdapter().getView(position, null, list);
    }

    private JsonObject order(String id) {
        // Returns null when no order has the id, which deletion tests use to prove an order was
        // removed from the Store.
        return store.find("members", "id", "1001").getAsJsonArray("orders").asList().stream()
                .map(o -> o.getAsJsonObject()).filter(o -> o.get("id").getAsString().equals(id)).findFirst().orElse(null);
    }

    @Test
    public void theListShowsTheOrdersNewestFirstPageByPageAndTheTabsFilterThem() throws Exception {
        // The me tab's counters show two unpaid orders and two refunds from the seeded data.
        assertEquals("2", text(main.getWindow().getDecorView(), R.id.num_no_pay_tv));
        assertEquals("2", text(main.getWindow().getDecorView(), R.id.num_wait_refund_tv));
        Activity orders = orders(R.id.look_all_order_tv);
        ListView list = rows(orders, 10);
        View first = row(list, 0);
        // The first page holds 10 orders, newest first, so SH2025000012 leads with two goods
        // totalling 85.90.
        assertEquals("SH2025000012", text(first, R.id.sn_tv));
        assertEquals("待付款", text(first, R.id.order_status_tv));
        assertEquals("共2件商品", text(first, R.id.order_num_tv));
        assertEquals("¥85.90", text(first, R.id.order_price_tv));
        list.setSelection(9);
        // The list is scrolled to its last row before pulling up, so the pull asks for the next
        // page.
        Screens.waitFor(() -> list.getLastVisiblePosition() == 9);
        // a server error on the second page: the next pull asks for it again
        pullUpPastAFailedPage(orders, order("1").getAsJsonArray("goods").get(0).getAsJsonObject());
        // The retried second page adds the last 2 orders, 12 in all, and the oldest is finished.
        rows(orders, 12);
        assertEquals("交易完成", text(row(list, 11), R.id.order_status_tv));
        list.setSelection(11);
        Screens.waitFor(() -> list.getLastVisiblePosition() == 11);
        // Pulling past the last page asks for nothing new and only toasts that everything is
        // loaded.
        Screens.pull(orders.findViewById(R.id.fresh_ly), -600);
        waitForToast(orders.getString(R.string.refresh_all));

        click(orders, R.id.order_status_wait_evaluate_rb);
        // The status tabs refilter the same ListView. Four orders await rating, with the last
        // already rated, and two await receipt.
        assertEquals("评价", text(row(rows(orders, 4), 0), R.id.go_buy_status_tv));
        assertEquals("已评价", text(row(list, 3), R.id.go_buy_status_tv));
        click(orders, R.id.order_status_wait_forgoods_rb);
        assertEquals("确认收货", text(row(rows(orders, 2), 1), R.id.go_buy_status_tv));
    }

    /**
     * The list whose first page answered 请先登录 (the member's tokens gone from the server) is
     * pulled up; it loads {@code count} rows on a refresh with the tokens back, and a refresh that
     * answers 请先登录 again leaves none drawn.
     */
    static void outlivesFailedAnswers(Activity orders, JsonObject member, JsonArray tokens, String refresh, int count)
            throws InterruptedException {
        // The caller empties the tokens before opening the list, so the first page is refused with
        // this toast.
        waitForToast("请先登录");
        // Pulling up after a refused first page must still answer, with the all-loaded toast
        // rather than a crash.
        Screens.pull(orders.findViewById(R.id.fresh_ly), -600);
        waitForToast(orders.getString(R.string.refresh_all));

        // Restoring the tokens and broadcasting the refresh action reloads from the first page,
        // giving count rows.
        member.add("tokens", tokens);
        orders.sendBroadcast(new Intent(refresh));
        ListView list = rows(orders, count);
        // With the tokens emptied again, the reload is refused. After the looper idles, the list
        // must draw no rows, so earlier rows are not left on screen.
        member.add("tokens", new JsonArray());
        orders.sendBroadcast(new Intent(refresh));
        waitForToast("请先登录");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void theListOutlivesAnswersThatFailToLoadOrReloadIt() throws Exception {
        JsonObject member = store.find("members", "id", "1001");
        // The tokens are kept before being emptied so the helper can restore them for its
        // successful reload.
        JsonArray tokens = member.getAsJsonArray("tokens");
        member.add("tokens", new JsonArray());
        outlivesFailedAnswers(orders(R.id.look_all_order_tv), member, tokens, MyOrderListActivity.FRESH_LAYOUT, 10);
    }

    /** The detail of the order in that row, opened by a tap on its goods. */
    private static Activity detail(Activity orders, ListView list, int position) throws Exception {
        ((ListView) row(list, position).findViewById(R.id.cart_item_listview)).performItemClick(null, 0, 0);
        // The click goes to the row's inner goods list at position 0, which is what opens the
        // detail. Waiting for all_rl means the detail's data has been shown.
        Activity detail = Screens.follow(orders);
        assertTrue(detail instanceof MyOrderDetailActivity);
        Screens.waitFor(() -> detail.findViewById(R.id.all_rl).isShown());
        return detail;
    }

    static void confirm(String message) throws InterruptedException {
        // Waits for the latest dialog to be a showing SureDialog, checks its message and presses
        // sure. Callers pass the exact text, whether it asks for confirmation or reports success.
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof SureDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) dialog.findViewById(R.id.content_tv)).getText().toString());
        dialog.findViewById(R.id.sure_tv).performClick();
    }

    @Test
    public void theDetailShowsTheOrderAndItsGoodsOpenTheirDetail() throws Exception {
        Activity orders = orders(R.id.look_all_order_tv);
        rows(orders, 10);
        click(orders, R.id.order_status_wait_evaluate_rb);
        ListView list = rows(orders, 4);
        // Position 3 under the await-rating tab is SH2025000001.
        Activity detail = detail(orders, list, 3);
        View screen = detail.getWindow().getDecorView();
        assertEquals("SH2025000001", text(screen, R.id.sn_tv));
        assertEquals("已完成", text(screen, R.id.order_status_tv));
        // Goods of 135.80, plus 0.00 freight, minus a 10.00 coupon, give the 125.80 paid.
        assertEquals("¥125.80", text(screen, R.id.order_money_tv));
        assertEquals("余额支付", text(screen, R.id.pay_method_tv));
        assertEquals("已支付", text(screen, R.id.pay_status_tv));
        assertTrue(text(screen, R.id.pay_time_tv).startsWith("2025-03-0"));
        assertEquals("快递", text(screen, R.id.shipping_tv));
        assertEquals("北京市北京市朝阳区建国路88号", text(screen, R.id.address_tv));
        assertEquals("王小明", text(screen, R.id.addresser_tv));
        assertEquals("13800000001", text(screen, R.id.connection_tv));
        assertEquals("¥135.80", text(screen, R.id.goods_money_tv));
        assertEquals("¥0.00", text(screen, R.id.freight_tv));
        assertEquals("-¥10.00", text(screen, R.id.coupon_tv));
        assertEquals("¥125.80", text(screen, R.id.pay_money_tv));
        // A finished order leaves go_pay disabled.
        assertFalse(screen.findViewById(R.id.go_pay_tv).isEnabled());
        ListView goods = (ListView) detail.findViewById(R.id.goods_listview);
        assertEquals(2, goods.getAdapter().getCount());
        assertEquals("东北大米 5kg", text(goods.getAdapter().getView(0, null, goods), R.id.goods_name_tv));
        assertEquals("x2", text(goods.getAdapter().getView(0, null, goods), R.id.goods_num_tv));
        // The second goods line opens the goods detail with id 4.
        goods.performItemClick(null, 1, 1);
        Intent opened = shadowOf(detail).getNextStartedActivity();
        assertEquals(GoodsDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("4", opened.getStringExtra("goods_detail_id"));

        // Position 2 is another order whose payment method, shipping, 5.00 freight and zero coupon
        // differ from the first.
        View other = detail(orders, list, 2).getWindow().getDecorView();
        assertEquals("SH2025000002", text(other, R.id.sn_tv));
        assertEquals("微信支付", text(other, R.id.pay_method_tv));
        assertEquals("自提", text(other, R.id.shipping_tv));
        assertEquals("¥5.00", text(other, R.id.freight_tv));
        assertEquals("-¥0.00", text(other, R.id.coupon_tv));
    }

    @Test
    public void unpaidOrdersAreCancelledFromTheListAndFromTheDetail() throws Exception {
        Activity orders = orders(R.id.wait_pay_ly);
        ListView list = rows(orders, 2);
        row(list, 0).findViewById(R.id.del_order_tv).performClick();
        // Cancelling sets the stored status to -1 and drops order 12 from the unpaid tab, leaving
        // one row.
        confirm("取消订单成功!");
        rows(orders, 1);
        assertEquals(-1, order("12").get("status").getAsInt());

        Activity detail = detail(orders, list, 0);
        // In an unpaid order's detail, cancel_tv cancels. Afterwards the detail finishes and the
        // list shows its empty view.
        assertEquals("取消订单", text(detail.getWindow().getDecorView(), R.id.cancel_tv));
        click(detail, R.id.cancel_tv);
        confirm("取消订单成功!");
        Screens.waitFor(detail::isFinishing);
        Screens.waitFor(() -> orders.findViewById(R.id.myorder_none_rl).isShown());
        assertEquals(-1, order("11").get("status").getAsInt());
    }

    @Test
    public void finishedOrdersAreDeletedFromTheListAndFromTheDetail() throws Exception {
        Activity orders = orders(R.id.look_all_order_tv);
        rows(orders, 10);
        click(orders, R.id.order_status_wait_evaluate_rb);
        ListView list = rows(orders, 4);
        // Finished orders offer delete. Deleting removes the order from the Store entirely, so
        // order() returns null.
        assertEquals("删除订单", text(row(list, 3), R.id.del_order_tv));
        row(list, 3).findViewById(R.id.del_order_tv).performClick();
        confirm("删除订单成功!");
        rows(orders, 3);
        assertNull(order("1"));

        Activity detail = detail(orders, list, 2);
        // In a finished order's detail, the same cancel_tv deletes. After order 1 is gone,
        // position 2 is order 2.
        click(detail, R.id.cancel_tv);
        confirm("删除订单成功!");
        Screens.waitFor(detail::isFinishing);
        rows(orders, 2);
        assertNull(order("2"));
    }

    @Test
    public void receiptIsConfirmedFromTheListAndFromTheDetail() throws Exception {
        Activity orders = orders(R.id.wait_forgoods_rl);
        ListView list = rows(orders, 2);
        row(list, 0).findViewById(R.id.go_buy_status_tv).performClick();
        // Confirming receipt asks nothing, it only toasts. Status 3 is then stored and the order
        // leaves the awaiting-receipt tab.
        waitForToast("操作成功");
        rows(orders, 1);
        assertEquals(3, order("6").get("status").getAsInt());

        Activity detail = detail(orders, list, 0);
        click(detail, R.id.go_pay_tv);
        // The detail updates in place to finished and its button turns into rating, while the list
        // underneath empties.
        Screens.waitFor(() -> text(detail.getWindow().getDecorView(), R.id.order_status_tv).equals("已完成"));
        assertEquals("评价", text(detail.getWindow().getDecorView(), R.id.go_pay_tv));
        rows(orders, 0);
        assertEquals(3, order("5").get("status").getAsInt());
    }

    /** The refund screen for the order, from the list's row button or the detail's. */
    private Activity refund(Activity from, View button, String reason) throws Exception {
        button.performClick();
        Activity refund = Screens.follow(from);
        assertTrue(refund instanceof ReturnMoneyActivity);
        Screens.waitFor(() -> refund.findViewById(R.id.all_ly).isShown());
        // An empty reason is still typed and submitted, which aRefundWithoutAReasonIsRefused
        // relies on.
        AccountTest.type(refund, R.id.reason_et, reason);
        click(refund, R.id.return_bt);
        return refund;
    }

    @Test
    public void aRefundIsAskedFromTheListAndFromTheDetailWithItsAmount() throws Exception {
        Activity orders = orders(R.id.ready_send_rl);
        ListView list = rows(orders, 2);
        assertEquals("退款", text(row(list, 0), R.id.go_buy_status_tv));
        Activity refund = refund(orders, row(list, 0).findViewById(R.id.go_buy_status_tv), "买错了");
        // The refund screen shows the order's own amount, 64.00 for order 8. Submitting stores
        // status 4 with the typed reason.
        assertEquals("¥64.00", text(refund.getWindow().getDecorView(), R.id.money_value_tv));
        waitForToast("提交成功");
        assertTrue(refund.isFinishing());
        rows(orders, 1);
        assertEquals(4, order("8").get("status").getAsInt());
        assertEquals("买错了", order("8").getAsJsonObject("refund").get("reason").getAsString());

        Activity detail = detail(orders, list, 0);
        refund = refund(detail, detail.findViewById(R.id.go_pay_tv), "不需要了");
        // Order 7 is now at position 0, so its detail's refund shows 37.10.
        assertEquals("¥37.10", text(refund.getWindow().getDecorView(), R.id.money_value_tv));
        waitForToast("提交成功");
        rows(orders, 0);
        assertEquals(4, order("7").get("status").getAsInt());
    }

    @Test
    public void aRefundWithoutAReasonIsRefused() throws Exception {
        Activity orders = orders(R.id.ready_send_rl);
        ListView list = rows(orders, 2);
        Activity refund = refund(orders, row(list, 0).findViewById(R.id.go_buy_status_tv), "");
        waitForToast("请填写退款原因");
        assertFalse(refund.isFinishing());
        // With no reason the screen stays open and order 8 keeps its ready-to-ship status 1.
        assertEquals(1, order("8").get("status").getAsInt());
    }

    @Test
    public void cancellingARefundPutsTheOrderBackWhereItWas() throws Exception {
        Activity orders = orders(R.id.wait_refund_rl);
        ListView list = rows(orders, 2);
        assertEquals("申请退款中", text(row(list, 0), R.id.go_buy_status_tv));
        // Each pass opens the top row's detail and cancels its refund, then expects one row fewer.
        // Orders 10 and 9 leave in list order.
        for (String id : new String[] {"10", "9"}) {
            Activity detail = detail(orders, list, 0);
            assertEquals("退款申请中", text(detail.getWindow().getDecorView(), R.id.go_pay_tv));
            click(detail, R.id.go_pay_tv);
            confirm("确定取消退款吗!");
            Screens.waitFor(detail::isFinishing);
            rows(orders, id.equals("10") ? 1 : 0);
        }
        // Cancelling puts back each order's earlier status, 2 for order 10 and 1 for order 9, not
        // one fixed status.
        assertEquals(2, order("10").get("status").getAsInt());
        assertEquals(1, order("9").get("status").getAsInt());
    }

    /** The add-photo choice that a tap on the row's photo grid opens. */
    private static View photoChoice(Activity comment, int position) throws InterruptedException {
        ListView goods = (ListView) comment.findViewById(R.id.goods_listview);
        // getChildAt needs laid-out views, so this waits for the row to exist on screen. Clicking
        // the grid's first cell opens a popup, whose content view is returned.
        Screens.waitFor(() -> goods.getChildCount() > position);
        ((GridView) goods.getChildAt(position).findViewById(R.id.noScrollgridview)).performItemClick(null, 0, 0);
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Stars and text for the row, as the user gives them. */
    private static void rate(Activity comment, int position, int stars, String text) {
        // The laid-out child is changed rather than a fresh adapter view, so the screen's own row
        // views carry the stars and text. Idling then runs any work those changes posted.
        View item = ((ListView) comment.findViewById(R.id.goods_listview)).getChildAt(position);
        ((RatingBar) item.findViewById(R.id.describe_barId)).setRating(stars);
        ((EditText) item.findViewById(R.id.conten_tv)).setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void goodsAreRatedWithStarsTextAndACameraPhoto() throws Exception {
        Activity orders = orders(R.id.look_all_order_tv);
        rows(orders, 10);
        click(orders, R.id.order_status_wait_evaluate_rb);
        ListView list = rows(orders, 4);
        row(list, 0).findViewById(R.id.go_buy_status_tv).performClick();
        Activity comment = Screens.follow(orders);
        assertTrue(comment instanceof CommentActivity);
        // The camera button starts ACTION_IMAGE_CAPTURE for a result. The test answers with a
        // 400x300 bitmap in the data extra.
        photoChoice(comment, 0).findViewById(R.id.photo_camera_bt).performClick();
        Screens.waitFor(() -> shadowOf(comment).peekNextStartedActivityForResult() != null);
        Intent camera = shadowOf(comment).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(comment).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)));
        // Two grid cells mean the photo joined the row beside the first cell. The dialog wait lets
        // its handling finish before rating.
        Screens.waitFor(() -> ((GridView) ((ListView) comment.findViewById(R.id.goods_listview)).getChildAt(0)
                .findViewById(R.id.noScrollgridview)).getAdapter().getCount() == 2);
        Screens.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        rate(comment, 0, 4, "葱很新鲜");
        click(comment, R.id.send_comment_tv);
        waitForToast("评论成功!");
        Screens.waitFor(comment::isFinishing);
        // Back on the list, the first row reads as rated. The stored comment holds goods 2, four
        // stars, the text and one uploaded image.
        Screens.waitFor(() -> list.getAdapter().getCount() == 4 && text(row(list, 0), R.id.go_buy_status_tv).equals("已评价"));
        JsonObject rated = order("4").getAsJsonArray("comments").get(0).getAsJsonObject();
        assertEquals("2", rated.get("goods_id").getAsString());
        assertEquals(4, rated.get("level").getAsInt());
        assertEquals("葱很新鲜", rated.get("content").getAsString());
        assertEquals(1, rated.getAsJsonArray("images").size());
    }

    /** The phone's album for the album picker: the pictures are files that MediaStore lists. */
    private static void album(String... names) throws Exception {
        // Each row gets an id counting from 1 and the path of a real 640x480 JPEG written to the
        // cache dir. All rows share one bucket, so both pictures fall in a single album.
        MatrixCursor pictures = new MatrixCursor(new String[] {"_id", "_data", "bucket_id", "bucket_display_name"});
        for (int i = 0; i < names.length; i++) {
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), names[i]);
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            pictures.addRow(new Object[] {i + 1, file.getPath(), "1", "Camera"});
        }
        MediaStoreProvider mediaStore = new MediaStoreProvider();
        mediaStore.pictures = pictures;
        // Registering under MediaStore.AUTHORITY makes queries to that authority return these
        // rows.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, mediaStore);
    }

    @Test
    public void anOrdersGoodsAreRatedFromTheDetailWithAnAlbumPhoto() throws Exception {
        album("dish1.jpg", "dish2.jpg");
        Activity orders = orders(R.id.look_all_order_tv);
        rows(orders, 10);
        click(orders, R.id.order_status_wait_evaluate_rb);
        // Position 1 under the await-rating tab is order 3. Its detail's go_pay button opens the
        // rating screen.
        Activity detail = detail(orders, rows(orders, 4), 1);
        click(detail, R.id.go_pay_tv);
        Activity comment = Screens.follow(detail);
        photoChoice(comment, 1).findViewById(R.id.photo_album_bt).performClick();
        Activity album = Screens.follow(comment);
        assertTrue(album instanceof ImageGridActivity);
        GridView grid = (GridView) album.findViewById(R.id.gridview);
        Screens.waitFor(() -> grid.getChildCount() == 2);
        grid.getChildAt(1).findViewById(R.id.image_iv).performClick();
        // Picking the second picture sets the done button's count to 1.
        assertEquals("完成(1)", ((TextView) album.findViewById(R.id.bt)).getText().toString());
        click(album, R.id.bt);
        // The picker uploads 0.9 s after 完成, by when a phone has read the picture: the clock moves on
        // only once it is read (idling first would run the screen's animations, which move the clock).
        for (int i = 0; i < 500 && CommentActivity.commentInfoList.get(1).getBitmapList().isEmpty(); i++) {
            Thread.sleep(20);
        }
        // Moving the clock one second passes the 0.9 s delay, so the upload runs and the picker
        // finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Screens.waitFor(album::isFinishing);
        rate(comment, 0, 5, "奇异果很甜");
        rate(comment, 1, 2, "有点肥");
        click(comment, R.id.send_comment_tv);
        waitForToast("评论成功!");
        // The second stored comment is row 1's goods 6 with two stars and the album photo.
        // iscomment reads 1 for the rated order.
        JsonObject rated = order("3").getAsJsonArray("comments").get(1).getAsJsonObject();
        assertEquals("6", rated.get("goods_id").getAsString());
        assertEquals(2, rated.get("level").getAsInt());
        assertEquals(1, rated.getAsJsonArray("images").size());
        assertEquals("1", order("3").get("iscomment").getAsString());
    }
}
