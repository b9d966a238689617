/*
 * Robolectric tests that drive the goods-browsing screens against a stub backend, which each test
 * starts and resets, and edit the store's JSON before or during a test to shape what the screens
 * receive. Many tests start the main screen, wait for the home specials to load, click an entry
 * and follow the started activity. They then wait on list counts and check texts, toasts and the
 * goods id that a tap sends to the detail screen. The flash-sale tests build their expectations
 * from the current clock and the store's slot data, and one counts live Timer threads to see the
 * screen's timer stop.
 */
package com.elverix.qushan;

import static com.elverix.qushan.Screens.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.TextView;

import com.elverix.qushan.activity.CrazyBuyGoodsActivity;
import com.elverix.qushan.activity.GoodsDetailActivity;
import com.elverix.qushan.adapter.BuyFragmentViewPagerAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.Store;
import backend.StubServer;

/**
 * Browsing goods: the Buy tab's categories, search with its history, the tag lists, daily
 * specials, special topics and the flash-sale slots.
 */
@RunWith(RobolectricTestRunner.class)
public class GoodsListTest {
    private Store store;

    @Before
    public void backend() throws Exception {
        // Each test gets the store back from the stub server and resets it, so edits that one test
        // makes to the JSON do not carry over into the next.
        store = StubServer.start();
        store.reset();
    }

    /** The goods id that a tap on the view asks GoodsDetailActivity for, or null if none. */
    private static String detailOpenedBy(Activity from, View view) {
        // getNextStartedActivity takes the intent off the shadow's record of started activities,
        // so each call sees only what was started since the previous one.
        view.performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        // No started activity means the tap opens nothing, which tests check with assertNull for
        // goods that have no detail page.
        if (next == null) {
            return null;
        }
        // When something was started, it must be the detail screen; any other target fails here
        // rather than returning a misleading id.
        assertEquals(GoodsDetailActivity.class.getName(), next.getComponent().getClassName());
        return next.getStringExtra("goods_detail_id");
    }

    /**
     * Waits until the home specials list holds two rows, taken as the sign that Home has loaded,
     * before clicking the entry; it then returns the activity that Screens.follow finds for that
     * click.
     */
    private static Activity open(MainActivity main, int entry) throws Exception {
        Screens.waitFor(() -> count(main.findViewById(R.id.specials_listview)) == 2);
        main.findViewById(entry).performClick();
        return Screens.follow(main);
    }

    private static void search(Activity search, String keywords) {
        EditText box = (EditText) search.findViewById(R.id.search_et);
        box.setText(keywords);
        box.requestFocus();
        // The shadow's current focus is set as well as requestFocus, so code that reads the
        // activity's focused view finds the search box.
        shadowOf(search).setCurrentFocus(box);
        // Only a key-down Enter is sent; the searches in these tests rely on that single event.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void theBuyTabShowsEachCategorysGoodsPageByPage() throws Exception {
        store.find("goods", "id", "13").addProperty("title", "农家土豆 status"); // the word is no error
        MainActivity main = Screens.startMain();
        main.findViewById(R.id.buy_rb).performClick();
        Screens.waitFor(() -> main.findViewById(R.id.viewPager) != null);
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
        Screens.waitFor(() -> pager.getAdapter() != null);
        View first = ((BuyFragmentViewPagerAdapter) pager.getAdapter()).getItem(0).getView();
        AdapterView<?> grid = (AdapterView<?>) first.findViewById(R.id.type_goods_listview);
        // The first category's first page holds four goods; its category names and one of its
        // goods must also appear somewhere in the window's texts.
        Screens.waitFor(() -> count(grid) == 4);
        List<String> texts = Screens.texts(main.getWindow().getDecorView());
        assertTrue(texts.contains("新鲜蔬果") && texts.contains("粮油禽蛋"));
        assertTrue(texts.contains("有机西红柿"));

        // Selecting the last row before pulling up puts the list at its end, so the -300 pull asks
        // for the next page; that adds the fifth goods.
        grid.setSelection(3);
        Screens.waitFor(() -> grid.getLastVisiblePosition() == 3);
        Screens.pull(first.findViewById(R.id.fresh_ly), -300);
        Screens.waitFor(() -> count(grid) == 5);
        grid.setSelection(4);
        Screens.waitFor(() -> grid.getLastVisiblePosition() == 4);
        Screens.pull(first.findViewById(R.id.fresh_ly), -300);
        // A second pull at the new end finds nothing more: the toast appears and the count stays
        // at five.
        Screens.waitFor(() -> "没有更多数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(5, count(grid));

        AdapterView<?> children = (AdapterView<?>) first.findViewById(R.id.type_listview);
        // Picking the second child category swaps the grid to that category's goods; position and
        // id are both passed as 1.
        children.performItemClick(children.getChildAt(1), 1, 1);
        Screens.waitFor(() -> count(grid) == 1);
        // count reads the adapter, but getChildAt needs the laid-out row, so the test waits for
        // the child view too.
        Screens.waitFor(() -> grid.getChildCount() == 1);
        assertEquals("5", detailOpenedBy(main, grid.getChildAt(0)));

        ((ViewGroup) main.findViewById(R.id.tabLayoutTabs)).getChildAt(1).performClick();
        // The tab click switches to the second page of the pager, whose fragment has its own
        // child-category list and goods grid.
        View second = ((BuyFragmentViewPagerAdapter) pager.getAdapter()).getItem(1).getView();
        AdapterView<?> eggs = (AdapterView<?>) second.findViewById(R.id.type_goods_listview);
        AdapterView<?> secondChildren = (AdapterView<?>) second.findViewById(R.id.type_listview);
        secondChildren.performItemClick(secondChildren.getChildAt(1), 1, 1);
        Screens.waitFor(() -> count(eggs) == 2 && eggs.getChildCount() == 2);
        // Of the two eggs, the first opens no detail screen and the second opens goods 6.
        assertNull(detailOpenedBy(main, eggs.getChildAt(0)));
        assertEquals("6", detailOpenedBy(main, eggs.getChildAt(1)));
    }

    @Test
    public void theBuyTabLeftBeforeItsCategoriesCameShowsThemOnceOnReturn() throws Exception {
        MainActivity main = Screens.startMain();
        Screens.waitFor(() -> count(main, R.id.goods_gridview) == 5);
        // the backend answers only once the user has gone back home
        synchronized (store) {
            // While this thread holds the store's monitor, both tab clicks and both looper idles
            // happen, so the Buy tab is left before its categories arrive.
            main.findViewById(R.id.buy_rb).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            main.findViewById(R.id.main_rb).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        Screens.waitFor(() -> count(main, R.id.goods_gridview) == 5);
        main.findViewById(R.id.buy_rb).performClick();
        Screens.waitFor(() -> main.findViewById(R.id.viewPager) != null);
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
        Screens.waitFor(() -> pager.getAdapter() != null);
        // The pager must show the two categories exactly once, not twice from the late reply plus
        // the reload on return.
        assertEquals(2, pager.getAdapter().getCount());
    }

    @Test
    public void searchShowsMatchingGoodsAndKeepsItsKeywordsAsTags() throws Exception {
        MainActivity main = Screens.startMain();
        Activity search = open(main, R.id.search_tv);
        AdapterView<?> grid = (AdapterView<?>) search.findViewById(R.id.goods_listview);
        search(search, "葱");
        // Two goods match the first keyword and one matches the second; that single result opens
        // goods 1.
        Screens.waitFor(() -> count(grid) == 2);
        search(search, "西红柿");
        Screens.waitFor(() -> count(grid) == 1);
        Screens.waitFor(() -> grid.getChildCount() == 1);
        assertEquals("1", detailOpenedBy(search, grid.getChildAt(0)));

        ((EditText) search.findViewById(R.id.search_et)).setText("");
        ViewGroup tags = (ViewGroup) search.findViewById(R.id.tagview);
        // Emptying the box brings back the history area, whose tags keep the order the keywords
        // were searched in.
        assertTrue(search.findViewById(R.id.search_record_ly).isShown());
        assertEquals("葱", ((TextView) tags.getChildAt(0)).getText().toString());
        assertEquals("西红柿", ((TextView) tags.getChildAt(1)).getText().toString());
        // Tapping a tag runs that keyword's search again, so the grid returns to its two matches.
        tags.getChildAt(0).performClick();
        Screens.waitFor(() -> count(grid) == 2);
        // the same keyword typed again into the emptied box searches again
        ((EditText) search.findViewById(R.id.search_et)).setText("");
        search(search, "葱");
        Screens.waitFor(() -> count(grid) == 2 && grid.isShown());

        ((EditText) search.findViewById(R.id.search_et)).setText("");
        // Deleting the record empties the tags, and reopening the search screen from Home still
        // shows none, so the clearing outlives the screen.
        search.findViewById(R.id.del_record_iv).performClick();
        assertEquals(0, tags.getChildCount());
        search.finish();
        Activity again = open(main, R.id.search_tv);
        assertEquals(0, ((ViewGroup) again.findViewById(R.id.tagview)).getChildCount());
    }

    @Test
    public void aSearchWithoutMatchesEmptiesTheResults() throws Exception {
        Activity search = open(Screens.startMain(), R.id.search_tv);
        AdapterView<?> grid = (AdapterView<?>) search.findViewById(R.id.goods_listview);
        search(search, "西红柿");
        // A matching search runs first, so the grid is non-empty before the no-match search must
        // clear it and show the empty view.
        Screens.waitFor(() -> count(grid) == 1);
        search(search, "榴莲");
        Screens.waitFor(() -> count(grid) == 0);
        assertTrue(search.findViewById(R.id.empty_rl).isShown());
    }

    @Test
    public void newGoodsAndTheFarmsRecommendationsListTheirGoods() throws Exception {
        MainActivity main = Screens.startMain();
        // The same main screen opens both lists in turn, each with its own title and goods.
        Activity fresh = open(main, R.id.new_goods_rl);
        AdapterView<?> grid = (AdapterView<?>) fresh.findViewById(R.id.type_goods_listview);
        Screens.waitFor(() -> count(grid) == 4);
        assertEquals("新品上架", ((TextView) fresh.findViewById(R.id.title_tv)).getText().toString());
        assertTrue(Screens.texts(grid).contains("新西兰奇异果"));

        Activity farm = open(main, R.id.recommend_goods_rl);
        AdapterView<?> farmGrid = (AdapterView<?>) farm.findViewById(R.id.type_goods_listview);
        Screens.waitFor(() -> count(farmGrid) == 5);
        assertEquals("农场推荐", ((TextView) farm.findViewById(R.id.title_tv)).getText().toString());
        // The farm list does not contain the goods that headed the new-goods list.
        assertFalse(Screens.texts(farmGrid).contains("新西兰奇异果"));
    }

    @Test
    public void dailySpecialsShowTheExplosionGoodsAndTheThreeGroups() throws Exception {
        store.find("goods", "id", "12").addProperty("title", "紫皮洋葱 status"); // the word is no error
        Activity sale = open(Screens.startMain(), R.id.activity_cheap_rl);
        Screens.waitFor(() -> sale.findViewById(R.id.all_scrollview).isShown());
        assertEquals("东北大米 5kg", ((TextView) sale.findViewById(R.id.two_explosion_name_tv)).getText().toString());
        // The third explosion goods shows its gone marker and the first does not.
        assertTrue(sale.findViewById(R.id.three_explosion_gone_iv).isShown());
        assertFalse(sale.findViewById(R.id.one_explosion_gone_iv).isShown());
        // Each of the three groups below the explosion goods shows two goods.
        assertEquals(2, count(sale.findViewById(R.id.discount_gridview)));
        assertEquals(2, count(sale.findViewById(R.id.buy1get1_gridview)));
        assertEquals(2, count(sale.findViewById(R.id.halfprice_gridview)));
        assertEquals("1", detailOpenedBy(sale, sale.findViewById(R.id.one_explosion_iv)));
        ViewGroup halfprice = (ViewGroup) sale.findViewById(R.id.halfprice_gridview);
        // The second child of the half-price grid opens goods 13.
        assertEquals("13", detailOpenedBy(sale, halfprice.getChildAt(1)));
    }

    @Test
    public void dailySpecialsWithoutThreeExplosionGoodsHideThatSection() throws Exception {
        // Dropping the third entry of goods_explosion leaves two, and the whole explosion section
        // is then hidden while the groups still show.
        store.object("daily_specials").getAsJsonArray("goods_explosion").remove(2);
        Activity sale = open(Screens.startMain(), R.id.activity_cheap_rl);
        Screens.waitFor(() -> sale.findViewById(R.id.all_scrollview).isShown());
        assertFalse(sale.findViewById(R.id.sale_goods_explosion_ly).isShown());
        assertEquals(2, count(sale.findViewById(R.id.discount_gridview)));
    }

    @Test
    public void aSpecialShowsItsGoodsAndOpensAnotherSpecialInPlace() throws Exception {
        MainActivity main = Screens.startMain();
        Screens.waitFor(() -> count(main.findViewById(R.id.specials_listview)) == 2);
        ViewGroup specials = (ViewGroup) main.findViewById(R.id.specials_listview);
        // The adapter count and the laid-out children are both awaited, because the click goes
        // through the first child's special_iv view.
        Screens.waitFor(() -> specials.getChildCount() == 2);
        specials.getChildAt(0).findViewById(R.id.special_iv).performClick();
        Activity special = Screens.follow(main);
        TextView title = (TextView) special.findViewById(R.id.title_tv);
        AdapterView<?> goods = (AdapterView<?>) special.findViewById(R.id.goods_gridview);
        AdapterView<?> others = (AdapterView<?>) special.findViewById(R.id.other_special_list);
        Screens.waitFor(() -> count(goods) == 3);
        assertEquals("冬季专场", title.getText().toString());
        // The other-specials list holds every special but the one shown, here just the second.
        assertEquals(List.of("粮油专场"), Screens.texts(others));

        // Picking the other special reloads the same activity: title, goods and the other list
        // swap in place.
        others.performItemClick(others.getChildAt(0), 0, 0);
        Screens.waitFor(() -> count(goods) == 2);
        assertEquals("粮油专场", title.getText().toString());
        assertEquals(List.of("冬季专场"), Screens.texts(others));
        Screens.waitFor(() -> goods.getChildCount() == 2);
        assertEquals("3", detailOpenedBy(special, goods.getChildAt(0)));
        // The second goods of that special opens no detail screen.
        assertNull(detailOpenedBy(special, goods.getChildAt(1)));
    }

    @Test
    public void theFlashSaleListsEachSlotsGoodsAndSellsOnlyWhileTheSlotRuns() throws Exception {
        Screens.pastSlotsLastMinute();
        Activity sale = open(Screens.startMain(), R.id.main_crazy_buy_rl);
        Gallery slots = (Gallery) sale.findViewById(R.id.time_flow);
        AdapterView<?> rows = (AdapterView<?>) sale.findViewById(R.id.goods_listview);
        Screens.waitFor(() -> count(rows) == 2 && rows.getChildCount() > 0);
        // The gallery opens on the running slot, and its index is later used to read the store's
        // matching slot.
        int running = slots.getSelectedItemPosition();
        // The expected label follows the wall clock: before 10:00 it is 00:00, before 20:00 it is
        // 10:00, otherwise 20:00; at 14:30, for example, it is 10:00.
        assertEquals(List.of(LocalTime.now().isBefore(LocalTime.of(10, 0)) ? "00:00"
                : LocalTime.now().isBefore(LocalTime.of(20, 0)) ? "10:00" : "20:00", "抢购进行时"),
                Screens.texts(slots.getSelectedView()));
        // The first goods of the running slot in the store should be the first row shown.
        JsonObject first = store.object("home").getAsJsonArray("limit_sessions").get(running)
                .getAsJsonObject().getAsJsonArray("goods").get(0).getAsJsonObject();
        int total = first.get("total").getAsInt();
        int sales = first.get("sales").getAsInt();
        View row = rows.getChildAt(0);
        // Stock left is total minus sales; with total 20 and sales 5 the row shows 15.
        assertEquals(String.valueOf(total - sales), ((TextView) row.findViewById(R.id.goods_count_tv)).getText().toString());
        // The percentage uses integer division: 5 * 100 / 20 gives 25, and 3 * 100 / 7 gives 42,
        // with the remainder dropped.
        assertEquals("已抢" + sales * 100 / total + "%", ((TextView) row.findViewById(R.id.progress_value_tv)).getText().toString());
        assertTrue(row.findViewById(R.id.timerView).isShown());
        assertEquals(first.get("goods_id").getAsString(), detailOpenedBy(sale, row.findViewById(R.id.go_buy_tv)));

        // (running + 1) % 3 wraps around the three slots, so from slot 2 the next one is slot 0.
        slots.setSelection((running + 1) % 3);
        String other = store.object("home").getAsJsonArray("limit_sessions").get((running + 1) % 3)
                .getAsJsonObject().getAsJsonArray("goods").get(0).getAsJsonObject().get("goods_id").getAsString();
        String title = store.find("goods", "id", other).get("title").getAsString();
        // The test waits until a row shows the title of the first goods of the newly picked slot.
        Screens.waitFor(() -> Screens.texts(rows).contains(title));
        // That slot is not running, so its buy button is disabled and its state marker shows.
        assertFalse(rows.getChildAt(0).findViewById(R.id.go_buy_tv).isEnabled());
        assertTrue(rows.getChildAt(0).findViewById(R.id.state_iv).isShown());
    }

    @Test
    public void leavingTheFlashSaleStopsItsTimer() throws Exception {
        MainActivity main = Screens.startMain();
        Screens.waitFor(() -> count(main.findViewById(R.id.specials_listview)) == 2);
        // Timer threads from other tests or screens may still be alive, so the check compares
        // against this baseline, not against zero.
        long before = timers();
        main.findViewById(R.id.main_crazy_buy_rl).performClick();
        // The screen is built through an ActivityController so that the test can drive it through
        // pause, stop and destroy.
        ActivityController<CrazyBuyGoodsActivity> sale = Robolectric.buildActivity(CrazyBuyGoodsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        // Opening the flash sale adds exactly one daemon Timer thread.
        Screens.waitFor(() -> timers() == before + 1);
        sale.get().findViewById(R.id.back_iv).performClick();
        sale.pause().stop().destroy();
        // Once the activity is destroyed, the count must return to the baseline.
        Screens.waitFor(() -> timers() == before);
    }

    /** The live daemon threads of java.util.Timer (Timer-N): the flash sale's, not its rows' countdowns. */
    private static long timers() {
        // The count covers every thread in the JVM, and only those that are daemons and named with
        // the Timer- prefix.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-") && t.isDaemon()).count();
    }

    @Test
    public void aFlashSaleRowWhoseCountdownEndsShowsTheSaleOver() throws Exception {
        MainActivity main = Screens.startMain();
        Screens.waitFor(() -> count(main.findViewById(R.id.specials_listview)) == 2);
        // the row counts down from its last minute on (a shorter rest shows it over at once)
        LocalTime end = LocalTime.now().plusSeconds(70);
        JsonArray sessions = store.object("home").getAsJsonArray("limit_sessions");
        // Only the first slot's end changes, written as HH:mm:ss 70 seconds from now.
        sessions.get(0).getAsJsonObject().addProperty("end", end.format(DateTimeFormatter.ofPattern("HH:mm:ss")));
        Activity sale = open(main, R.id.main_crazy_buy_rl);
        AdapterView<?> rows = (AdapterView<?>) sale.findViewById(R.id.goods_listview);
        Screens.waitFor(() -> count(rows) == 2 && rows.getChildCount() > 0);
        // Before the end time passes, the first row's buy button is enabled.
        assertTrue(rows.getChildAt(0).findViewById(R.id.go_buy_tv).isEnabled());
        // The sleep lasts until the end time and then three seconds more, so the countdown has
        // passed zero before the waits below begin.
        Thread.sleep(Duration.between(LocalTime.now(), end).toMillis() + 3000);
        Screens.waitFor(() -> !rows.getChildAt(0).findViewById(R.id.go_buy_tv).isEnabled());
        assertTrue(rows.getChildAt(0).findViewById(R.id.state_iv).isShown());
        // After the end, the button is disabled, the state marker shows and the row's timer is
        // hidden.
        assertFalse(rows.getChildAt(0).findViewById(R.id.timerView).isShown());
    }
}
