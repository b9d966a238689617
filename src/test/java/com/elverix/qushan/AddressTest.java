/*
 * Robolectric tests of the member's address book. Each test starts with a reset stub store and is
 * logged in from the me tab. `book()` walks from the main screen to the address list, and `row`
 * waits for a given row count before returning a visible row. Assertions compare what the screens
 * show with the JSON that the store keeps for member 1001. The list's controller is kept in
 * `bookScreen`, so a test can pause and resume the list to reload it and then wait for the new row
 * count.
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
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.elverix.qushan.activity.AddressAddActivity;
import com.elverix.qushan.activity.AddressEditActivity;
import com.elverix.qushan.activity.AddressListActivity;
import com.elverix.qushan.activity.OrderCheckAddressListActivity;
import com.elverix.qushan.activity.PersonalMessageActivity;
import com.elverix.qushan.info.address.AddressInfo;
import com.elverix.qushan.view.dialog.SureDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Store;
import backend.StubServer;

/**
 * The address book from the member's own page: listing, adding with the area picker, editing,
 * deleting, choosing the default, and picking an address for an order.
 */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {
    /**
     * Stub server data, reset before each test; `book()` expects exactly two addresses afterwards.
     */
    private Store store;
    private MainActivity main;
    /**
     * Set by `book()`; tests call `pause().resume()` on it to make the list reload after another
     * screen has changed the store.
     */
    private ActivityController<AddressListActivity> bookScreen;

    @Before
    public void loggedIn() throws Exception {
        // The server starts before the main screen, and the store is reset so that changes from an
        // earlier test do not carry over.
        store = StubServer.start();
        store.reset();
        main = Screens.startMain();
        Screens.login(main, R.id.personal_rb, "13800000001", "123456");
    }

    /** The me tab's header opens the member's page, whose address row opens the book. */
    private AddressListActivity book() throws Exception {
        // Login completes asynchronously, so the header is waited for until it exists and is
        // shown; only then is it clicked.
        Screens.waitFor(() -> main.findViewById(R.id.personal_message_ly) != null && main.findViewById(R.id.personal_message_ly).isShown());
        click(main, R.id.personal_message_ly);
        Activity page = Screens.follow(main);
        assertTrue(page instanceof PersonalMessageActivity);
        Screens.waitFor(() -> page.findViewById(R.id.my_address_rl).isShown());
        click(page, R.id.my_address_rl);
        // The list is built by hand from the intent the member page started, rather than followed,
        // so that its controller can be kept. `setup()` takes the list through create, start and
        // resume.
        bookScreen = Robolectric.buildActivity(AddressListActivity.class, shadowOf(page).getNextStartedActivity()).setup();
        // Blocks until both stored addresses are listed, so every test starts from a filled list.
        row(bookScreen.get(), 2, 0);
        return bookScreen.get();
    }

    /** Row {@code position} on screen, scrolled to, once the list holds {@code count} rows. */
    private static View row(Activity activity, int count, int position) throws InterruptedException {
        ListView list = (ListView) activity.findViewById(R.id.listView);
        Screens.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static boolean isDefault(View row) {
        return ((CheckBox) row.findViewById(R.id.default_cb)).isChecked();
    }

    /**
     * Read from the store on every call, so it reflects whatever the app has sent to the server
     * since.
     */
    private JsonArray addresses() {
        return store.find("members", "id", "1001").getAsJsonArray("addresses");
    }

    /**
     * Linear search by `id`; returns null when no address matches, so a test chaining `get` on a
     * missing id fails with a `NullPointerException`.
     */
    private JsonObject address(String id) {
        for (int i = 0; i < addresses().size(); i++) {
            if (addresses().get(i).getAsJsonObject().get("id").getAsString().equals(id)) {
                return addresses().get(i).getAsJsonObject();
            }
        }
        return null;
    }

    /** Opens the area picker, turns its columns to the given rows and confirms. */
    private static void pickArea(Activity form, int... choice) throws Exception {
        // `choice[i]` goes to the i-th `NumberPicker` found depth-first. More choices than columns
        // throws `IndexOutOfBounds`, and a missing confirm button makes `get()` throw.
        Screens.settled();
        click(form, R.id.city_tv);
        Dialog picker = ShadowDialog.getLatestDialog();
        List<NumberPicker> columns = new ArrayList<>();
        List<View> buttons = new ArrayList<>();
        collect(picker.getWindow().getDecorView(), columns, buttons);
        for (int i = 0; i < choice.length; i++) {
            NumberPicker column = columns.get(i);
            int old = column.getValue();
            // `setValue` does not notify the picker's listener, so the listener is called by hand.
            // Whatever it does on a change, such as refilling the next column, then happens before
            // the next column is set.
            column.setValue(choice[i]);
            if (shadowOf(column).getOnValueChangeListener() != null) {
                shadowOf(column).getOnValueChangeListener().onValueChange(column, old, choice[i]);
            }
        }
        buttons.stream().filter(b -> "确定".equals(((TextView) b).getText().toString())).findFirst().get().performClick();
    }

    /**
     * Depth-first walk. `NumberPicker` is tested before `ViewGroup` because a picker is itself a
     * `ViewGroup`: matching it first records it and stops the walk from descending into its inner
     * widgets.
     */
    private static void collect(View view, List<NumberPicker> columns, List<View> buttons) {
        if (view instanceof NumberPicker) {
            columns.add((NumberPicker) view);
        } else if (view instanceof android.widget.Button) {
            buttons.add(view);
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), columns, buttons);
            }
        }
    }

    @Test
    public void theBookListsTheAddressesAndDeletingTheDefaultMakesAnotherTheDefault() throws Exception {
        AddressListActivity book = book();
        View first = row(book, 2, 0);
        assertEquals("王小明", text(first, R.id.name_tv));
        assertEquals("北京市北京市朝阳区建国路88号", text(first, R.id.address_tv));
        assertTrue(isDefault(first));
        assertEquals("上海市上海市浦东新区世纪大道100号", text(row(book, 2, 1), R.id.address_tv));
        assertFalse(isDefault(row(book, 2, 1)));

        // The row's delete acts without a confirm dialog; `row(book, 1, 0)` then waits for the
        // list to shrink to one.
        row(book, 2, 0).findViewById(R.id.delete_tv).performClick();
        View left = row(book, 1, 0);
        assertEquals("上海市上海市浦东新区世纪大道100号", text(left, R.id.address_tv));
        assertTrue(isDefault(left));
        assertEquals(1, addresses().size());
        assertEquals("1", address("2").get("isdefault").getAsString());
    }

    @Test
    public void addingFromTheBookStoresTheFormWithThePickedArea() throws Exception {
        AddressListActivity book = book();
        click(book, R.id.add_address_bt);
        Activity add = Screens.follow(book);
        assertTrue(add instanceof AddressAddActivity);
        type(add, R.id.name_et, "李四");
        type(add, R.id.mobile_et, "13900000003");
        pickArea(add, 2, 1, 0);
        assertEquals("广东省,深圳市,南山区", ((TextView) add.findViewById(R.id.city_tv)).getText().toString());
        type(add, R.id.detail_et, "科技园1号");
        click(add, R.id.woman_rb);
        click(add, R.id.company_rb);
        click(add, R.id.setting_default_cb);
        click(add, R.id.add_address_bt);
        waitForToast("添加地址成功");
        assertTrue(add.isFinishing());

        // The new address gets id 3, after the two reset addresses. Address 1 still holds the
        // default.
        JsonObject stored = address("3");
        assertEquals("李四", stored.get("realname").getAsString());
        assertEquals("广东省", stored.get("province").getAsString());
        assertEquals("深圳市", stored.get("city").getAsString());
        assertEquals("南山区", stored.get("area").getAsString());
        assertEquals("科技园1号", stored.get("address").getAsString());
        assertEquals("2", stored.get("gender").getAsString());
        assertEquals("1", stored.get("type").getAsString());
        assertEquals("0", stored.get("isdefault").getAsString());
        assertEquals("1", address("1").get("isdefault").getAsString());

        bookScreen.pause().resume();
        // After the reload, the new address is the last of three rows.
        assertEquals("广东省深圳市南山区科技园1号", text(row(book, 3, 2), R.id.address_tv));
    }

    /** The area list starts with a province that has no cities: 北京市 gives way to 台湾省. */
    private void aProvinceWithoutCities() {
        JsonObject none = new JsonObject();
        none.addProperty("name", "台湾省");
        store.list("areas").set(0, none);
    }

    @Test
    public void theAddFormPicksPastAProvinceWithoutCitiesAndSavesOnceOnlineAgain() throws Exception {
        aProvinceWithoutCities();
        AddressListActivity book = book();
        click(book, R.id.add_address_bt);
        Activity add = Screens.follow(book);
        type(add, R.id.name_et, "李四");
        type(add, R.id.mobile_et, "13900000003");
        type(add, R.id.detail_et, "科技园1号");
        pickArea(add, 1, 1, 0);
        assertEquals("广东省,深圳市,南山区", ((TextView) add.findViewById(R.id.city_tv)).getText().toString());

        // The active network is saved before clearing it, so it can be restored for the second
        // attempt.
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) add.getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo online = ((ConnectivityManager) add.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        network.setActiveNetworkInfo(null);
        click(add, R.id.add_address_bt);
        assertEquals(add.getString(R.string.http_no_net), ShadowToast.getTextOfLatestToast());
        // After the no-network toast the button stays enabled and the form keeps its fields, so a
        // second click saves without retyping.
        assertTrue(add.findViewById(R.id.add_address_bt).isEnabled());
        network.setActiveNetworkInfo(online);
        click(add, R.id.add_address_bt);
        waitForToast("添加地址成功");
        assertEquals("深圳市", address("3").get("city").getAsString());
    }

    @Test
    public void theEditFormPicksPastAProvinceWithoutCitiesAndKeepsEditsWhenResumed() throws Exception {
        aProvinceWithoutCities();
        AddressListActivity book = book();
        row(book, 2, 1).findViewById(R.id.edit_tv).performClick();
        ActivityController<AddressEditActivity> screen =
                Robolectric.buildActivity(AddressEditActivity.class, shadowOf(book).getNextStartedActivity()).setup();
        Activity edit = screen.get();
        Screens.waitFor(() -> edit.findViewById(R.id.all_scrollview).isShown());
        type(edit, R.id.detail_et, "世纪大道200号");
        pickArea(edit, 1, 1, 0);
        assertEquals("广东省,深圳市,南山区", ((TextView) edit.findViewById(R.id.city_tv)).getText().toString());

        screen.pause().resume();
        // Settling, a real 500 ms pause and idling the looper let any reload started by resume
        // finish; only then is the typed detail checked to have survived.
        Screens.settled();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("世纪大道200号", ((TextView) edit.findViewById(R.id.detail_et)).getText().toString());
        click(edit, R.id.add_address_bt);
        waitForToast("编辑地址成功");
        assertEquals("深圳市", address("2").get("city").getAsString());
        assertEquals("世纪大道200号", address("2").get("address").getAsString());
    }

    @Test
    public void theAddFormNamesEachEmptyFieldInTurnAndSendsNothing() throws Exception {
        AddressListActivity book = book();
        click(book, R.id.add_address_bt);
        Activity add = Screens.follow(book);
        click(add, R.id.add_address_bt);
        waitForToast("请填写收件人姓名");
        type(add, R.id.name_et, "李四");
        click(add, R.id.add_address_bt);
        waitForToast("请填写手机号");
        type(add, R.id.mobile_et, "13900000003");
        click(add, R.id.add_address_bt);
        waitForToast("请选择收货区域");
        pickArea(add, 0, 0, 0);
        click(add, R.id.add_address_bt);
        waitForToast("请填写详细地址");
        assertFalse(add.isFinishing());
        assertEquals(2, addresses().size());
    }

    @Test
    public void editingARowSavesItAndTheEditScreenDeletesTheDefault() throws Exception {
        AddressListActivity book = book();
        row(book, 2, 1).findViewById(R.id.edit_tv).performClick();
        Activity edit = Screens.follow(book);
        assertTrue(edit instanceof AddressEditActivity);
        Screens.waitFor(() -> edit.findViewById(R.id.all_scrollview).isShown());
        assertEquals("世纪大道100号", ((TextView) edit.findViewById(R.id.detail_et)).getText().toString());
        assertEquals("上海市,上海市,浦东新区", ((TextView) edit.findViewById(R.id.city_tv)).getText().toString());
        type(edit, R.id.detail_et, "世纪大道200号");
        click(edit, R.id.add_address_bt);
        waitForToast("编辑地址成功");
        assertTrue(edit.isFinishing());
        assertEquals("世纪大道200号", address("2").get("address").getAsString());
        assertEquals("0", address("2").get("isdefault").getAsString());

        // The list is reloaded so that the saved edit is shown before row 0 is opened.
        bookScreen.pause().resume();
        row(book, 2, 0).findViewById(R.id.edit_tv).performClick();
        Activity other = Screens.follow(book);
        Screens.waitFor(() -> other.findViewById(R.id.all_scrollview).isShown());
        assertFalse(other.findViewById(R.id.setting_default_cb).isEnabled());
        click(other, R.id.del_address_bt);
        Dialog sure = shown(SureDialog.class);
        assertEquals("确定要删除该地址吗?", ((TextView) sure.findViewById(R.id.content_tv)).getText().toString());
        sure.findViewById(R.id.sure_tv).performClick();
        waitForToast("删除成功");
        assertTrue(other.isFinishing());
        assertEquals(1, addresses().size());
        assertEquals("1", address("2").get("isdefault").getAsString());
    }

    @Test
    public void tickingARowMakesItTheOnlyDefault() throws Exception {
        AddressListActivity book = book();
        ListView list = (ListView) book.findViewById(R.id.listView);
        row(book, 2, 1).findViewById(R.id.default_cb).performClick();
        // The default change goes through the server, so the adapter's item is waited on before
        // the checkboxes and store are checked.
        Screens.waitFor(() -> "1".equals(((AddressInfo) list.getAdapter().getItem(1)).getIsdefault()));
        assertTrue(isDefault(row(book, 2, 1)));
        assertFalse(isDefault(row(book, 2, 0)));
        assertEquals("1", address("2").get("isdefault").getAsString());
        assertEquals("0", address("1").get("isdefault").getAsString());
    }

    @Test
    public void checkoutsListReturnsTheChosenAddress() throws Exception {
        // As the order screen asks for it: the current address is ticked, a row tap answers.
        Intent asked = new Intent(main, OrderCheckAddressListActivity.class)
                .putExtra("address_from", "SureCheckGoodsActivity").putExtra("id", "1");
        // The `id` extra 1 ticks the row of address 1. A row tap finishes with result code 0, the
        // same code `CheckoutTest` uses when it feeds this result to the order screen.
        OrderCheckAddressListActivity list = Screens.start(OrderCheckAddressListActivity.class, asked);
        assertTrue(((CheckBox) row(list, 2, 0).findViewById(R.id.item_select)).isChecked());
        assertFalse(((CheckBox) row(list, 2, 1).findViewById(R.id.item_select)).isChecked());

        click(list, R.id.add_address_bt);
        Intent add = shadowOf(list).getNextStartedActivity();
        assertEquals(AddressAddActivity.class.getName(), add.getComponent().getClassName());
        // The add screen is asked for with an empty `id`.
        assertEquals("", add.getStringExtra("id"));

        row(list, 2, 1).findViewById(R.id.content_rl).performClick();
        Screens.waitFor(list::isFinishing);
        assertEquals(0, shadowOf(list).getResultCode());
        AddressInfo chosen = (AddressInfo) shadowOf(list).getResultIntent().getSerializableExtra("address_obj");
        assertEquals("2", chosen.getId());
        assertEquals("世纪大道100号", chosen.getAddress());
    }
}
