/*
 * Exercises the dietician article screens against the stub backend: the tabbed lists held in a
 * ViewPager of fragments, likes, the article page in a WebView, posting and paging comments, and
 * sharing through the WeChat SDK stub. Setup waits for MainActivity to fill the static article
 * address in UrlConstant, since expected URLs are built from it. Actions that need a member first
 * open LoginActivity, so tests tap once, log in through the login helper, and tap again. Failing
 * comment pages come from a malformed store entry that is removed before the retry.
 */
package com.elverix.qushan;

import static com.elverix.qushan.AccountTest.click;
import static com.elverix.qushan.AccountTest.type;
import static com.elverix.qushan.AccountTest.waitForToast;
import static com.elverix.qushan.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.elverix.qushan.activity.CommentListActivity;
import com.elverix.qushan.activity.DieticianActivity;
import com.elverix.qushan.activity.KnowledgeDetailActivity;
import com.elverix.qushan.activity.LoginActivity;
import com.elverix.qushan.constant.UrlConstant;
import com.elverix.qushan.info.mainDietician.ItemDieticianTypeInfo;
import com.elverix.qushan.info.mainShowWork.DishesComment;
import com.elverix.qushan.view.dialog.DieticianShareDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Store;
import backend.StubServer;

/** The dietician articles: the tabs and lists, likes, the article page, comments and sharing. */
@RunWith(RobolectricTestRunner.class)
public class DieticianTest {
    /**
     * Shared stub data. Tests remove articles and add comments in it directly to shape what the
     * next request returns.
     */
    private Store store;
    private MainActivity main;

    @Before
    public void backend() throws Exception {
        store = StubServer.start();
        store.reset();
        main = Screens.startMain();
        // MainActivity fetches the article page's and share link's addresses (Util/h5init)
        Screens.waitFor(() -> !UrlConstant.KNOWLEDGE_CONTENT_URL.isEmpty());
    }

    private Activity dietician() throws Exception {
        // The screen counts as ready once its main layout is shown, which the wait below checks
        // before any tab is used.
        click(main, R.id.dietician_rl);
        Activity dietician = Screens.follow(main);
        assertTrue(dietician instanceof DieticianActivity);
        Screens.waitFor(() -> dietician.findViewById(R.id.mogulayout_all).isShown());
        return dietician;
    }

    /** The list of tab {@code tab}, once it shows {@code count} articles. */
    private static ListView list(Activity dietician, int tab, int count) throws Exception {
        ((ViewGroup) dietician.findViewById(R.id.tab_layout)).getChildAt(tab).performClick();
        // The list is looked up again on every pass, because the fragment for a tab and its view
        // can appear only after the tab click has been processed.
        Screens.waitFor(() -> {
            ListView list = listOf(dietician, tab);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() == count;
        });
        return listOf(dietician, tab);
    }

    private static ListView listOf(Activity dietician, int tab) {
        // FragmentPagerAdapter tags each fragment with the pager id and position in this form,
        // which is how the tab's fragment is found without a reference to it.
        Fragment fragment = ((DieticianActivity) dietician).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.id_viewpager + ":" + tab);
        // Returns null until the fragment and its view exist, which the wait in the caller treats
        // as not ready yet.
        return fragment == null || fragment.getView() == null ? null : (ListView) fragment.getView().findViewById(R.id.id_listview);
    }

    private static View row(ListView list, int position) {
        // Returns the on-screen child rather than a fresh adapter view, so clicks reach the row's
        // real listeners. It returns null for a position that is scrolled off.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static int icon(View view, int id, int side) {
        // The side indexes the compound drawables in the order left, top, right, bottom. The
        // result is the resource id the drawable was made from.
        return shadowOf(((TextView) view.findViewById(id)).getCompoundDrawables()[side]).getCreatedFromResId();
    }

    /** Logs in on the LoginActivity that {@code from} opened, as member 1001. */
    private static void login(Activity from) throws Exception {
        // The tapped action must have opened LoginActivity. Waiting for it to finish means the
        // caller's next tap runs as member 1001.
        Activity login = Screens.follow(from);
        assertTrue(login instanceof LoginActivity);
        type(login, R.id.mobile_et, "13800000001");
        type(login, R.id.password_et, "123456");
        click(login, R.id.login_bt);
        Screens.waitFor(login::isFinishing);
    }

    /** Opens the most viewed article, logging in when the list asks for it. */
    private Activity article() throws Exception {
        Activity dietician = dietician();
        // Tab 0 is ordered by views, so row 0 is the most viewed of the three articles.
        ListView list = list(dietician, 0, 3);
        // The first tap only asks for login. The second tap, after login, opens the article.
        list.performItemClick(row(list, 0), 0, 0);
        login(dietician);
        list.performItemClick(row(list, 0), 0, 0);
        Activity article = Screens.follow(dietician);
        assertTrue(article instanceof KnowledgeDetailActivity);
        Screens.waitFor(() -> article.findViewById(R.id.all_rl).isShown());
        return article;
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Collects titles in adapter order, so a comparison with a list also checks the sort
            // order.
            titles.add(((ItemDieticianTypeInfo) list.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    @Test
    public void theTabsListTheArticlesByViewsByDateAndByCategory() throws Exception {
        store.list("knowledge_banner").get(1).getAsJsonObject().getAsJsonObject("link").addProperty("title", "一周减脂食谱 status"); // the word is no error
        Activity dietician = dietician();
        // No toast came up while the screen loaded, so the banner title containing that word was
        // not reported as a failure.
        assertNull(ShadowToast.getTextOfLatestToast());
        List<String> texts = Screens.texts(dietician.getWindow().getDecorView());
        assertTrue(texts.containsAll(Arrays.asList("全部", "最新", "饮食营养", "健康食谱")));
        // The vp_main pager holds two pages.
        assertEquals(2, ((ViewPager) dietician.findViewById(R.id.vp_main)).getAdapter().getCount());
        // Tab 0 sorts by views and tab 1 by date. Tabs 2 and 3 are the two categories, which split
        // the three articles two and one.
        assertEquals(Arrays.asList("冬季进补吃什么", "一周减脂食谱", "蔬菜怎样烹调更营养"), titles(list(dietician, 0, 3)));
        assertEquals(Arrays.asList("一周减脂食谱", "蔬菜怎样烹调更营养", "冬季进补吃什么"), titles(list(dietician, 1, 3)));
        assertEquals(Arrays.asList("蔬菜怎样烹调更营养", "冬季进补吃什么"), titles(list(dietician, 2, 2)));
        assertEquals(Arrays.asList("一周减脂食谱"), titles(list(dietician, 3, 1)));
    }

    @Test
    public void aLikeTogglesTheMembersLikeInTheListAndOnTheArticle() throws Exception {
        Activity dietician = dietician();
        ListView list = list(dietician, 0, 3);
        // Before login the like tap opens LoginActivity. After login the same tap likes the
        // article.
        row(list, 0).findViewById(R.id.zan_tv).performClick();
        login(dietician);
        row(list, 0).findViewById(R.id.zan_tv).performClick();
        // The seeded count of 1 becomes 2, and the left icon switches to the liked drawable.
        Screens.waitFor(() -> text(row(list, 0), R.id.zan_tv).equals("2"));
        assertEquals(R.mipmap.dietician_zan_t_30, icon(row(list, 0), R.id.zan_tv, 0));
        JsonArray likes = store.find("members", "id", "1001").getAsJsonArray("knowledge_likes");
        // The like is stored against the member as the article id string.
        assertTrue(likes.contains(new JsonPrimitive("1")));

        list.performItemClick(row(list, 0), 0, 0);
        Activity article = Screens.follow(dietician);
        Screens.waitFor(() -> article.findViewById(R.id.all_rl).isShown());
        // The article page reads the updated count from the server, so it agrees with the list.
        assertEquals("2", text(article.getWindow().getDecorView(), R.id.zan_tv));
        click(article, R.id.zan_tv);
        Screens.waitFor(() -> text(article.getWindow().getDecorView(), R.id.zan_tv).equals("1"));
        // On the article page the like icon is the top drawable, and after the unlike it is the
        // not-liked one.
        assertEquals(R.mipmap.dietician_zan_f_36, icon(article.getWindow().getDecorView(), R.id.zan_tv, 1));
        assertEquals(1, likes.size());
    }

    @Test
    public void theArticleShowsItsCountsAndItsTextFromTheServer() throws Exception {
        Activity article = article();
        View page = article.getWindow().getDecorView();
        assertEquals("冬季进补吃什么", text(page, R.id.knowledge_title_tv));
        // The time is shown in the JVM's default zone, so the expected text comes from the same
        // formatter rather than a literal.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(1709251200000L)), text(page, R.id.time_tv));
        assertEquals("1", text(page, R.id.zan_tv));
        assertEquals("1", text(page, R.id.comment_num_tv));
        String url = shadowOf((WebView) article.findViewById(R.id.content_webview)).getLastLoadedUrl();
        // The body is not inlined. The WebView loads the server's content page for the article id.
        assertEquals(UrlConstant.KNOWLEDGE_CONTENT_URL + "?id=1", url);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, ((WebView) article.findViewById(R.id.content_webview)).getSettings().getMixedContentMode());
        // Fetches the same URL directly to prove that the page the server serves contains the
        // stored article text.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains(
                    store.find("knowledge", "id", "1").get("content").getAsString()));
        }
    }

    @Test
    public void anArticleGoneFromTheServerSaysSoAndAClearedCommentBoxShowsNoCount() throws Exception {
        Activity dietician = dietician();
        ListView list = list(dietician, 0, 3);
        list.performItemClick(row(list, 0), 0, 0);
        login(dietician);
        // Article 1 is removed after the list has loaded, so the row is still there but the detail
        // request fails.
        store.list("knowledge").remove(store.find("knowledge", "id", "1"));
        list.performItemClick(row(list, 0), 0, 0);
        Activity article = Screens.follow(dietician);
        waitForToast("文章不存在");
        // Typing and then clearing the box puts the count back in place of the publish label. It
        // shows 0 because no article data arrived.
        type(article, R.id.comment_content_et, "很");
        type(article, R.id.comment_content_et, "");
        assertEquals("0", text(article.getWindow().getDecorView(), R.id.comment_num_tv));
    }

    @Test
    public void aCommentIsStoredAndCountedAndAnEmptyBoxOpensTheComments() throws Exception {
        Activity article = article();
        // The surrounding spaces are there to show that the stored content is trimmed.
        type(article, R.id.comment_content_et, " 很实用 ");
        // While the box holds text, the count view shows the publish label instead of the count.
        assertEquals("发布", text(article.getWindow().getDecorView(), R.id.comment_num_tv));
        click(article, R.id.comment_rl);
        waitForToast("发表成功");
        JsonObject comment = store.find("members", "id", "1001").getAsJsonArray("knowledge_comments").get(0).getAsJsonObject();
        assertEquals("1", comment.get("knowledgeid").getAsString());
        assertEquals("很实用", comment.get("content").getAsString());

        type(article, R.id.comment_content_et, "");
        // Seeded one comment plus the new one gives 2.
        assertEquals("2", text(article.getWindow().getDecorView(), R.id.comment_num_tv));
        // With the box empty, the same tap opens the comment list instead of posting.
        click(article, R.id.comment_rl);
        assertTrue(Screens.follow(article) instanceof CommentListActivity);
    }

    @Test
    public void anEmptyCommentIsRefusedAndNotCounted() throws Exception {
        Activity article = article();
        // Whitespace alone counts as empty, so the post is refused before anything reaches the
        // store.
        type(article, R.id.comment_content_et, "   ");
        click(article, R.id.comment_rl);
        waitForToast("评论内容不能为空");
        assertEquals(0, store.find("members", "id", "1001").getAsJsonArray("knowledge_comments").size());
        type(article, R.id.comment_content_et, "");
        // Clearing the box brings back the article's own count of one comment.
        assertEquals("1", text(article.getWindow().getDecorView(), R.id.comment_num_tv));
    }

    @Test
    public void theCommentListLoadsTheNextPageBelowTheFirstAndAsksAgainForOneThatFailed() throws Exception {
        JsonArray comments = store.find("members", "id", "1002").getAsJsonArray("knowledge_comments");
        // The word in the seeded comment must not be mistaken for an error, which is checked at
        // the end of the test.
        comments.get(0).getAsJsonObject().addProperty("content", "status 更新了，已收藏。");
        // Eleven copies, ids 2 to 12, with rising createtime values. Newest first, the last copy
        // leads the list. The twelve comments make a first page of 10 and a second page of 2.
        for (int i = 1; i <= 11; i++) {
            JsonObject comment = comments.get(0).getAsJsonObject().deepCopy();
            comment.addProperty("id", String.valueOf(1 + i));
            comment.addProperty("content", "评论" + i);
            comment.addProperty("createtime", 1710000000 + i);
            comments.add(comment);
        }
        Activity dietician = dietician();
        row(list(dietician, 0, 3), 0).findViewById(R.id.evaluate_tv).performClick();
        Activity page = Screens.follow(dietician);
        assertTrue(page instanceof CommentListActivity);
        ListView list = (ListView) page.findViewById(R.id.comment_listview);
        Screens.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
        // The page is sorted newest first, so the copy with the highest createtime comes first.
        assertEquals("评论11", ((DishesComment) list.getAdapter().getItem(0)).getContent());

        list.setSelection(9);
        // Drains the looper so the scroll to the last row is applied before the pull.
        shadowOf(Looper.getMainLooper()).idle();
        // a server error on the second page: the next pull asks for it again
        JsonObject broken = comments.get(0).getAsJsonObject().deepCopy();
        // A non-numeric createtime makes the second page's request fail.
        broken.addProperty("createtime", "x");
        comments.add(broken);
        Screens.pull(page.findViewById(R.id.fresh_ly), -600);
        // The wait dialog closing marks the end of the failed request, and only then is the store
        // mended.
        Screens.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        comments.remove(broken);
        Screens.pull(page.findViewById(R.id.fresh_ly), -600);
        // 10 rows + 2 = 12 shows the retried second page was appended below the first, not put in
        // its place.
        Screens.waitFor(() -> list.getAdapter().getCount() == 12);
        assertEquals("评论11", ((DishesComment) list.getAdapter().getItem(0)).getContent());
        // The seeded comment is the oldest, so it ends up last, and its content is shown as
        // written.
        assertEquals("status 更新了，已收藏。", ((DishesComment) list.getAdapter().getItem(11)).getContent());
    }

    @Test
    public void aPullOnACommentListThatGotNoPageFindsNoMore() throws Exception {
        Activity dietician = dietician();
        ListView articles = list(dietician, 0, 3);
        // With the article gone, the comment list's first request fails and leaves it without a
        // page.
        store.list("knowledge").remove(store.find("knowledge", "id", "1"));
        row(articles, 0).findViewById(R.id.evaluate_tv).performClick();
        Activity page = Screens.follow(dietician);
        waitForToast("文章不存在");
        // A pull after no page loaded reports that there is no more data instead of asking for a
        // second page.
        Screens.pull(page.findViewById(R.id.fresh_ly), -600);
        waitForToast("没有更多数据");
    }

    @Test
    public void anArticleIsSharedToTheWeChatTimelineAsItsPage() throws Exception {
        Activity article = article();
        // Puts the WeChat stub in place, and clearing SENT makes index 0 this share's request.
        Screens.installWeChat();
        WXAPIFactory.SENT.clear();
        click(article, R.id.share_iv);
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof DieticianShareDialog);
        Dialog share = ShadowDialog.getLatestDialog();
        share.findViewById(R.id.share_pengyou_rl).performClick();
        Screens.waitFor(() -> !WXAPIFactory.SENT.isEmpty());
        SendMessageToWX.Req sent = (SendMessageToWX.Req) WXAPIFactory.SENT.get(0);
        // The moments button sends to the timeline scene, with the article's detail page as the
        // shared webpage.
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, sent.scene);
        assertEquals(UrlConstant.KNOWLEDGEDETIAL_URL + "?id=1", ((WXWebpageObject) sent.message.mediaObject).webpageUrl);
        assertEquals("冬季进补吃什么", sent.message.title);
        // Title and description both come from the article's data.
        assertEquals("冬季饮食的三个要点", sent.message.description);
    }
}
