/*
 * Covers the dish feed, a dish's page with likes and comments, publishing a dish with a camera or
 * gallery photo, and the member's own works list with paging and delete. Setup only resets the
 * stub store. Each test starts MainActivity itself, and logs in either from the me tab or through
 * the LoginActivity that a feed tap asks for. Screens that must be paused, resumed or recreated
 * are built through an ActivityController. The wait dialog disappearing is taken as the sign that
 * a request has ended.
 */
package com.elverix.qushan;

import static com.elverix.qushan.AccountTest.click;
import static com.elverix.qushan.AccountTest.type;
import static com.elverix.qushan.AccountTest.waitForToast;
import static com.elverix.qushan.Screens.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elverix.qushan.activity.LoginActivity;
import com.elverix.qushan.activity.MyWorkActivity;
import com.elverix.qushan.activity.ReleaseWorkActivity;
import com.elverix.qushan.activity.ShowWorkActivity;
import com.elverix.qushan.activity.ShowWorkDetailActivity;
import com.elverix.qushan.constant.UrlConstant;
import com.elverix.qushan.view.dialog.DieticianShareDialog;
import com.elverix.qushan.view.dialog.SureDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Store;
import backend.StubServer;

/** The dish feed, a dish with its comments and likes, publishing a dish, and my works. */
@RunWith(RobolectricTestRunner.class)
public class DishesTest {
    /**
     * Stub data that tests edit before requests, to add pages, break a page or remove a dish.
     */
    private Store store;
    /**
     * Set only by tests that start from the me tab, which later switch main back to its home tab.
     */
    private MainActivity main;

    @Before
    public void backend() throws Exception {
        store = StubServer.start();
        // Leaves starting MainActivity to each test, since some need a controller-built or
        // logged-in flow first.
        store.reset();
    }

    /**
     * Builds the row afresh from the adapter, so rows that are off screen can be read.
     */
    private static String rowText(Activity activity, int list, int row, int id) {
        ListView view = (ListView) activity.findViewById(list);
        return ((TextView) view.getAdapter().getView(row, null, view).findViewById(id)).getText().toString();
    }

    /** Adds dishes of the member, older than the seeded ones, as copies of the first dish. */
    private void addDishes(String memberId, int count) {
        JsonArray dishes = store.list("dishes");
        for (int i = 0; i < count; i++) {
            // Copies take ids from 100 and createtime values below the seed, so they sort after
            // the seeded dishes. Among the copies, a higher index is newer, so with nine copies
            // the one numbered 8 comes first.
            JsonObject dish = dishes.get(0).getAsJsonObject().deepCopy();
            dish.addProperty("id", String.valueOf(100 + i));
            dish.addProperty("member_id", memberId);
            dish.addProperty("title", "家常菜" + i);
            dish.addProperty("createtime", 1600000000 + i);
            dishes.add(dish);
        }
    }

    /** Scrolls the list to the end it is dragged from (dy > 0: the top) and drags the layout. */
    private static void pull(Activity activity, int list, int layout, int dy) {
        ListView view = (ListView) activity.findViewById(list);
        // A positive dy drags down from the top and a negative one drags up from the bottom.
        // Selecting that end first puts the list where the gesture is read.
        view.setSelection(dy > 0 ? 0 : view.getCount() - 1);
        // Lays out the scroll before the drag starts.
        shadowOf(Looper.getMainLooper()).idle();
        Screens.pull(activity.findViewById(layout), dy);
    }

    /** Runs the main looper until the wait dialog of the last request has gone. */
    private static void loaded() throws InterruptedException {
        // Also passes at once when the latest dialog is not a ProgressDialog.
        Screens.waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) || !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Pulls the list up while a dish of member 1001 can't be sorted (the server fails), then mends it. */
    private void pullUpWhileTheServerFails(Activity activity, int list) throws InterruptedException {
        // Dish index 1 belongs to member 1001, so the broken copy lands in both the feed and my
        // works. A non-numeric createtime fails the page that would hold it.
        JsonObject broken = store.list("dishes").get(1).getAsJsonObject().deepCopy();
        broken.addProperty("createtime", "x");
        store.list("dishes").add(broken);
        pull(activity, list, R.id.fresh_ly, -600);
        loaded();
        // Mended only after the failed request has ended, so the caller's next pull retries the
        // same page.
        store.list("dishes").remove(broken);
    }

    private static PopupWindow popup() {
        // Idles first so a popup opened by a click is registered before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private ShowWorkActivity feed(MainActivity main) throws Exception {
        click(main, R.id.activity_show_rl);
        ShowWorkActivity feed = (ShowWorkActivity) Screens.follow(main);
        Screens.waitFor(() -> count(feed, R.id.content_list_lv) >= 0);
        return feed;
    }

    /** From Home's feed, a tap on the row asks for login first, then opens the dish. */
    private ShowWorkDetailActivity dish(int row) throws Exception {
        ShowWorkActivity feed = feed(Screens.startMain());
        ListView list = (ListView) feed.findViewById(R.id.content_list_lv);
        // Without login, the tap opens LoginActivity tagged with a login_from of otherActivity.
        // The test starts that login itself from the captured intent.
        list.performItemClick(list, row, row);
        Intent asked = shadowOf(feed).getNextStartedActivity();
        assertEquals("otherActivity", asked.getStringExtra("login_from"));
        LoginActivity login = Screens.start(LoginActivity.class, asked);
        type(login, R.id.mobile_et, "13800000001");
        type(login, R.id.password_et, "123456");
        click(login, R.id.login_bt);
        Screens.waitFor(login::isFinishing);
        // Once logged in, the same tap opens the dish.
        list.performItemClick(list, row, row);
        ShowWorkDetailActivity detail = (ShowWorkDetailActivity) Screens.follow(feed);
        Screens.waitFor(() -> count(detail, R.id.comment_listview) >= 0
                && !((TextView) detail.findViewById(R.id.work_title_tv)).getText().toString().isEmpty());
        return detail;
    }

    /** Logs in from the me tab and opens my works, kept by its controller to come back to it. */
    private ActivityController<MyWorkActivity> myWorks() throws Exception {
        main = Screens.startMain();
        Screens.login(main, R.id.personal_rb, "13800000001", "123456");
        Screens.waitFor(() -> main.findViewById(R.id.my_works__rl) != null && main.findViewById(R.id.my_works__rl).isShown());
        click(main, R.id.my_works__rl);
        // Built from the intent that main started, so the test keeps the controller and can later
        // pause and resume the screen.
        ActivityController<MyWorkActivity> works = Robolectric.buildActivity(MyWorkActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        Screens.waitFor(() -> count(works.get(), R.id.work_listview) >= 0);
        return works;
    }

    private static byte[] jpeg(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank bitmap is enough, because only its dimensions are checked after upload.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private static int dishCount(Store store, String title) {
        int count = 0;
        for (JsonElement dish : store.list("dishes")) {
            // Counts by exact title, so zero means every dish with that title is gone from the
            // store.
            count += dish.getAsJsonObject().get("title").getAsString().equals(title) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void theFeedPagesToTheEndAskingAgainForAPageThatFailedAndPullDownReloads() throws Exception {
        // Two seeded dishes plus nine copies make eleven: a first page of ten and one more row
        // after the failed page is retried.
        addDishes("1002", 9);
        ShowWorkActivity feed = feed(Screens.startMain());
        assertEquals(10, count(feed, R.id.content_list_lv));
        assertEquals("清蒸鲈鱼", rowText(feed, R.id.content_list_lv, 0, R.id.work_title_tv));
        assertEquals("小明", rowText(feed, R.id.content_list_lv, 0, R.id.name_tv));
        assertEquals("番茄炒蛋", rowText(feed, R.id.content_list_lv, 1, R.id.work_title_tv));

        pullUpWhileTheServerFails(feed, R.id.content_list_lv);
        pull(feed, R.id.content_list_lv, R.id.fresh_ly, -600);
        Screens.waitFor(() -> count(feed, R.id.content_list_lv) == 11);
        // A pull with nothing left to load shows the all-loaded toast instead of adding rows.
        pull(feed, R.id.content_list_lv, R.id.fresh_ly, -600);
        assertEquals(feed.getString(R.string.refresh_all), ShadowToast.getTextOfLatestToast());

        // Removes the seeded dish at index 0, which is the one shown in row 1. A pull down then
        // reloads from the start.
        store.list("dishes").remove(0);
        pull(feed, R.id.content_list_lv, R.id.fresh_ly, 600);
        Screens.waitFor(() -> count(feed, R.id.content_list_lv) == 10);
        assertEquals("清蒸鲈鱼", rowText(feed, R.id.content_list_lv, 0, R.id.work_title_tv));
        // After the reload, the remaining seeded dish leads, followed by the newest copy: 1 + 9 =
        // 10 rows.
        assertEquals("家常菜8", rowText(feed, R.id.content_list_lv, 1, R.id.work_title_tv));
    }

    @Test
    public void aDishShowsItsCommentsAndTheMembersLikesToggle() throws Exception {
        ShowWorkDetailActivity detail = dish(1);
        assertEquals("番茄炒蛋", ((TextView) detail.findViewById(R.id.work_title_tv)).getText().toString());
        assertEquals("小红", ((TextView) detail.findViewById(R.id.name_tv)).getText().toString());
        TextView likes = (TextView) detail.findViewById(R.id.zan_tv);
        // Member 1001 starts out liking this dish, so the first tap unlikes it and the second
        // likes it again.
        assertEquals("1", likes.getText().toString());
        likes.performClick();
        Screens.waitFor(() -> likes.getText().toString().equals("0"));
        assertEquals(0, store.find("dishes", "id", "1").getAsJsonArray("likes").size());
        likes.performClick();
        Screens.waitFor(() -> likes.getText().toString().equals("1"));
        assertEquals("1001", store.find("dishes", "id", "1").getAsJsonArray("likes").get(0).getAsString());

        assertEquals(2, count(detail, R.id.comment_listview));
        assertEquals("谢谢，做法很简单。", rowText(detail, R.id.comment_listview, 0, R.id.content_tv));
        assertEquals("看起来很好吃！", rowText(detail, R.id.comment_listview, 1, R.id.content_tv));
        ListView comments = (ListView) detail.findViewById(R.id.comment_listview);
        // Row 0 is the store's second comment, so the list puts the later comment first.
        comments.getChildAt(0).findViewById(R.id.zan_tv).performClick();
        Screens.waitFor(() -> rowText(detail, R.id.comment_listview, 0, R.id.zan_tv).equals("0"));
        assertEquals(0, store.find("dishes", "id", "1").getAsJsonArray("comments").get(1)
                .getAsJsonObject().getAsJsonArray("likes").size());
    }

    @Test
    public void aRecycledCommentRowWithoutAnAvatarShowsTheDefaultHead() throws Exception {
        // An empty avatar makes the row fall back to the default head image.
        store.find("members", "id", "1001").addProperty("avatar", "");
        ShowWorkDetailActivity detail = dish(1);
        ListView comments = (ListView) detail.findViewById(R.id.comment_listview);
        // Feeding row 0's view back in as the convert view makes the adapter reuse it, so the row
        // 1 assertions also check that recycling refreshes the content and image.
        View row = comments.getAdapter().getView(1, comments.getAdapter().getView(0, null, comments), comments);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("看起来很好吃！", ((TextView) row.findViewById(R.id.content_tv)).getText().toString());
        assertEquals(R.mipmap.head_img_circular, shadowOf(((ImageView) row.findViewById(R.id.head_iv)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aNewCommentShowsOnPullDownAndTheDishSharesItsPage() throws Exception {
        // Row 0 of the feed is dish 2, which the share URL below names.
        ShowWorkDetailActivity detail = dish(0);
        click(detail, R.id.go_comment_tv);
        PopupWindow comment = popup();
        ((TextView) comment.getContentView().findViewById(R.id.content_et)).setText("想学这道菜");
        comment.getContentView().findViewById(R.id.sure_bt).performClick();
        waitForToast("评价成功");
        // A successful post closes the popup. The new comment appears only after a pull down
        // reloads the list.
        assertFalse(comment.isShowing());
        pull(detail, R.id.comment_listview, R.id.fresh_ly, 600);
        Screens.waitFor(() -> count(detail, R.id.comment_listview) == 2);
        assertEquals("想学这道菜", rowText(detail, R.id.comment_listview, 0, R.id.content_tv));
        // The new comment comes first and is shown under the logged-in member's name.
        assertEquals("小明", rowText(detail, R.id.comment_listview, 0, R.id.mobile_tv));

        Screens.installWeChat();
        WXAPIFactory.SENT.clear();
        click(detail, R.id.share_iv);
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof DieticianShareDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.share_pengyou_rl).performClick();
        Screens.waitFor(() -> !WXAPIFactory.SENT.isEmpty());
        SendMessageToWX.Req sent = (SendMessageToWX.Req) WXAPIFactory.SENT.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, sent.scene);
        assertEquals(UrlConstant.DISHES_DETIAL_URL + "?id=2", ((WXWebpageObject) sent.message.mediaObject).webpageUrl);
        assertEquals("清蒸鲈鱼", sent.message.title);
    }

    @Test
    public void aDishPublishedWithACameraPhotoShowsInMyWorksAndTheFeed() throws Exception {
        // Registers MediaStoreProvider under the MediaStore authority before the release screen
        // can use it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        ActivityController<MyWorkActivity> works = myWorks();
        // Member 1001 starts with the one seeded dish.
        assertEquals(1, count(works.get(), R.id.work_listview));
        click(works.get(), R.id.add_my_work_tv);
        ActivityController<ReleaseWorkActivity> releasing = Robolectric.buildActivity(ReleaseWorkActivity.class,
                shadowOf(works.get()).getNextStartedActivity()).setup();
        click(releasing.get(), R.id.photo_iv);
        popup().getContentView().findViewById(R.id.photo_camera_bt).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The camera is started for a result, and its EXTRA_OUTPUT names the file the photo must
        // be written to.
        Intent camera = shadowOf(releasing.get()).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // the system ends the screen while the camera is in front, and makes it anew for the result
        ReleaseWorkActivity release = releasing.recreate().get();
        Files.write(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), jpeg(800, 600));
        // The camera result starts a crop whose output is a second file.
        shadowOf(release).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(release).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop is 600 wide, while the camera photo is 800.
        Files.write(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), jpeg(600, 360));
        shadowOf(release).receiveResult(crop, Activity.RESULT_OK, null);
        loaded();
        type(release, R.id.goods_name_et, "凉拌黄瓜");
        type(release, R.id.release_content_et, "清爽开胃。");
        click(release, R.id.release_bt);
        waitForToast("发布成功");
        assertTrue(release.isFinishing());
        // Two seeded dishes make the new dish id 3. A served width of 600 shows the cropped image
        // was uploaded, not the camera photo.
        String thumb = store.find("dishes", "id", "3").get("thumb").getAsString();
        try (InputStream in = new URL(thumb).openStream()) {
            Bitmap served = BitmapFactory.decodeStream(in);
            assertEquals(600, served.getWidth());
        }

        // Pausing and resuming my works reloads the list with the new dish first.
        works.pause().resume();
        Screens.waitFor(() -> count(works.get(), R.id.work_listview) == 2);
        assertEquals("凉拌黄瓜", rowText(works.get(), R.id.work_listview, 0, R.id.goods_name_tv));
        // Switches main back to its home tab so the feed row can be tapped again.
        click(main, R.id.main_rb);
        shadowOf(Looper.getMainLooper()).idle();
        ShowWorkActivity feed = feed(main);
        assertEquals(3, count(feed, R.id.content_list_lv));
        assertEquals("凉拌黄瓜", rowText(feed, R.id.content_list_lv, 0, R.id.work_title_tv));
    }

    @Test
    public void offlineMyWorksSayNoNetworkAndTheFeedKeepsItsRows() throws Exception {
        main = Screens.startMain();
        Screens.login(main, R.id.personal_rb, "13800000001", "123456");
        Screens.waitFor(() -> main.findViewById(R.id.my_works__rl) != null && main.findViewById(R.id.my_works__rl).isShown());
        org.robolectric.shadows.ShadowConnectivityManager network = shadowOf(main.getSystemService(android.net.ConnectivityManager.class));
        android.net.NetworkInfo online = main.getSystemService(android.net.ConnectivityManager.class).getActiveNetworkInfo();
        // Going offline before opening my works makes its first load report no network.
        network.setActiveNetworkInfo(null);
        click(main, R.id.my_works__rl);
        MyWorkActivity works = (MyWorkActivity) Screens.follow(main);
        assertEquals(works.getString(R.string.http_no_net), ShadowToast.getTextOfLatestToast());
        pull(works, R.id.work_listview, R.id.fresh_ly, -600);
        // With no page loaded offline, a pull up reports that everything is loaded.
        assertEquals(works.getString(R.string.refresh_all), ShadowToast.getTextOfLatestToast());

        network.setActiveNetworkInfo(online);
        click(main, R.id.main_rb);
        shadowOf(Looper.getMainLooper()).idle();
        ShowWorkActivity feed = feed(main);
        network.setActiveNetworkInfo(null);
        // Offline, a pull down shows the no-network toast but keeps the rows already loaded.
        pull(feed, R.id.content_list_lv, R.id.fresh_ly, 600);
        waitForToast(feed.getString(R.string.http_no_net));
        ListView list = (ListView) feed.findViewById(R.id.content_list_lv);
        list.performItemClick(list, 1, 1);
        // The kept row 1 still opens dish 1.
        assertEquals("1", shadowOf(feed).getNextStartedActivity().getStringExtra("id"));
    }

    @Test
    public void releaseRefusesNoPhotoThenNoNameThenNoDescription() throws Exception {
        ShowWorkDetailActivity detail = dish(0);
        click(detail, R.id.go_send_dishes_tv);
        ReleaseWorkActivity release = (ReleaseWorkActivity) Screens.follow(detail);
        // A description is typed first, so the first refusal can only be about the missing photo.
        type(release, R.id.release_content_et, "清爽开胃。");
        click(release, R.id.release_bt);
        assertEquals("请先拍摄图片", ShadowToast.getTextOfLatestToast());

        click(release, R.id.photo_iv);
        popup().getContentView().findViewById(R.id.photo_album_bt).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent gallery = shadowOf(release).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // Serves the gallery photo's bytes from the resolver for the content URI the picker
        // returns.
        shadowOf(release.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(jpeg(800, 600)));
        shadowOf(release).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(photo));
        loaded();
        click(release, R.id.release_bt);
        assertEquals("请填写菜名", ShadowToast.getTextOfLatestToast());
        type(release, R.id.goods_name_et, "凉拌黄瓜");
        // Clearing the description after filling the name leaves only the description missing.
        type(release, R.id.release_content_et, "");
        click(release, R.id.release_bt);
        assertEquals("请填写简介", ShadowToast.getTextOfLatestToast());
        assertFalse(release.isFinishing());
        // None of the refused attempts added a dish, so only the two seeded ones remain.
        assertEquals(2, store.list("dishes").size());
    }

    @Test
    public void myWorksPageToTheEndAskingAgainForAPageThatFailedAndDeleteAsksThenRemovesTheTappedRow() throws Exception {
        // Member 1001 has one seeded dish plus ten copies: a first page of ten and an eleventh row
        // after the retried page.
        addDishes("1001", 10);
        ActivityController<MyWorkActivity> controller = myWorks();
        MyWorkActivity works = controller.get();
        assertEquals(10, count(works, R.id.work_listview));
        pullUpWhileTheServerFails(works, R.id.work_listview);
        pull(works, R.id.work_listview, R.id.fresh_ly, -600);
        Screens.waitFor(() -> count(works, R.id.work_listview) == 11);

        ListView list = (ListView) works.findViewById(R.id.work_listview);
        list.setSelection(9);
        shadowOf(Looper.getMainLooper()).idle();
        // Rows run newest first: the seeded dish, then copies 9 down to 0. Position 9 is therefore
        // the copy numbered 1.
        android.view.View row = list.getChildAt(9 - list.getFirstVisiblePosition());
        String title = ((TextView) row.findViewById(R.id.goods_name_tv)).getText().toString();
        assertEquals("家常菜1", title);
        row.findViewById(R.id.del_iv).performClick();
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof SureDialog);
        assertEquals("确定删除此作品?", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content_tv)).getText().toString());
        // Deletion waits for the SureDialog to be confirmed.
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_tv).performClick();
        waitForToast("删除成功");
        Screens.waitFor(() -> count(works, R.id.work_listview) == 10);
        assertEquals(0, dishCount(store, "家常菜1"));
        assertFalse(Screens.texts(list).contains("家常菜1"));
        // Removing position 9 moves the oldest copy up into that slot, leaving 10 rows.
        assertEquals("家常菜0", rowText(works, R.id.work_listview, 9, R.id.goods_name_tv));
    }
}
