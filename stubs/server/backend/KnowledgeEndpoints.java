// Part of the stand-in for the app's backend (which can't be had): an HTTPS server with an in-memory store.
package backend;

import static backend.StubServer.array;
import static backend.StubServer.error;
import static backend.StubServer.on;
import static backend.StubServer.onMember;
import static backend.StubServer.page;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The stand-in backend's dietician endpoints (part of the stub server): the articles and their
 * categories, each member's likes and comments, and the article pages.
 */
final class KnowledgeEndpoints {
    static final int PAGESIZE = 10;

    private KnowledgeEndpoints() {
    }

    static void register(Store store) {
        on("GET", "knowledge", r -> {
            JsonObject answer = new JsonObject();
            answer.add("banner", store.list("knowledge_banner"));
            answer.add("category", store.list("knowledge_categories"));
            return answer;
        });
        on("GET", "knowledge/list", r -> {
            List<JsonObject> articles = new ArrayList<>();
            for (JsonElement element : store.list("knowledge")) {
                if (r.param("pid").isEmpty() || element.getAsJsonObject().get("pid").getAsString().equals(r.param("pid"))) {
                    articles.add(element.getAsJsonObject());
                }
            }
            articles.sort(Comparator.comparingLong((JsonObject a) -> a.get(
                    r.param("order_by").equals("viewcount") ? "viewcount" : "createtime").getAsLong()).reversed());
            JsonArray list = new JsonArray();
            for (JsonObject article : page(articles, r.param("page"), PAGESIZE)) {
                JsonObject item = new JsonObject();
                for (String field : new String[] {"id", "thumb", "title"}) {
                    item.add(field, article.get(field));
                }
                item.addProperty("likecount", String.valueOf(likes(store, article)));
                item.addProperty("commentcount", String.valueOf(comments(store, article).size()));
                item.addProperty("createtime", article.get("createtime").getAsString());
                item.addProperty("islike", liked(r.member, article) ? 1 : 0);
                list.add(item);
            }
            JsonObject answer = new JsonObject();
            answer.add("list", list);
            return answer;
        });
        onMember("POST", "knowledge/like", r -> {
            JsonObject article = store.find("knowledge", "id", r.param("id"));
            if (article == null) {
                return error(404, "文章不存在");
            }
            JsonArray own = own(r.member, "knowledge_likes");
            if (!own.remove(article.get("id"))) {
                own.add(article.get("id"));
            }
            return new JsonObject();
        });
        on("GET", "knowledge/detail", r -> {
            JsonObject article = store.find("knowledge", "id", r.param("id"));
            if (article == null) {
                return error(404, "文章不存在");
            }
            article.addProperty("viewcount", article.get("viewcount").getAsInt() + 1);
            JsonObject knowledge = new JsonObject();
            for (String field : new String[] {"id", "title", "description", "thumb"}) {
                knowledge.add(field, article.get(field));
            }
            knowledge.addProperty("createtime", article.get("createtime").getAsString());
            JsonObject answer = new JsonObject();
            answer.add("knowledge", knowledge);
            answer.addProperty("likecount", likes(store, article));
            answer.addProperty("commentcount", comments(store, article).size());
            answer.addProperty("islike", liked(r.member, article) ? 1 : 0);
            return answer;
        });
        onMember("POST", "knowledge/comment", r -> {
            JsonObject article = store.find("knowledge", "id", r.param("knowledgeid"));
            if (article == null) {
                return error(404, "文章不存在");
            }
            if (r.param("comment_content").trim().isEmpty()) {
                return error(400, "评论内容不能为空");
            }
            int count = 0;
            for (JsonElement member : store.list("members")) {
                count += array(member.getAsJsonObject(), "knowledge_comments").size();
            }
            JsonObject comment = new JsonObject();
            comment.addProperty("id", String.valueOf(count + 1));
            comment.add("knowledgeid", article.get("id"));
            comment.addProperty("content", r.param("comment_content").trim());
            comment.addProperty("createtime", System.currentTimeMillis() / 1000);
            own(r.member, "knowledge_comments").add(comment);
            return error(200, "发表成功");
        });
        on("GET", "knowledge/comment", r -> {
            JsonObject article = store.find("knowledge", "id", r.param("id"));
            if (article == null) {
                return error(404, "文章不存在");
            }
            List<JsonObject> comments = comments(store, article);
            comments.sort(Comparator.comparingLong((JsonObject c) -> c.get("createtime").getAsLong())
                    .thenComparingInt(c -> c.get("id").getAsInt()).reversed());
            return StubServer.pageAnswer(comments, r.param("page"), PAGESIZE, comment -> {
                JsonObject member = store.find("members", "id", comment.get("member_id").getAsString());
                JsonObject item = new JsonObject();
                item.add("id", comment.get("id"));
                item.add("headimgurl", member.get("avatar"));
                item.add("member_nickname", member.get("username"));
                item.addProperty("createtime", comment.get("createtime").getAsString());
                item.add("content", comment.get("content"));
                return item;
            });
        });
        // The article page (KNOWLEDGE_CONTENT_URL) and its share link (KNOWLEDGEDETIAL_URL) with ?id=.
        for (String path : new String[] {"h5/knowledge_content", "h5/knowledge_detail"}) {
            on("GET", path, r -> {
                JsonObject article = store.find("knowledge", "id", r.param("id"));
                return article == null ? null : new StubServer.Page("<html><head><title>"
                        + article.get("title").getAsString() + "</title></head><body><p>"
                        + article.get("content").getAsString() + "</p></body></html>");
            });
        }
    }

    /** The member's list {@code name}, added empty when the member has none yet. */
    private static JsonArray own(JsonObject member, String name) {
        if (!member.has(name)) {
            member.add(name, new JsonArray());
        }
        return member.getAsJsonArray(name);
    }

    private static boolean liked(JsonObject member, JsonObject article) {
        return member != null && array(member, "knowledge_likes").contains(article.get("id"));
    }

    private static int likes(Store store, JsonObject article) {
        int count = 0;
        for (JsonElement member : store.list("members")) {
            count += liked(member.getAsJsonObject(), article) ? 1 : 0;
        }
        return count;
    }

    /** The article's comments from every member, each copied with its member_id. */
    private static List<JsonObject> comments(Store store, JsonObject article) {
        List<JsonObject> comments = new ArrayList<>();
        for (JsonElement element : store.list("members")) {
            JsonObject member = element.getAsJsonObject();
            for (JsonElement comment : array(member, "knowledge_comments")) {
                if (comment.getAsJsonObject().get("knowledgeid").equals(article.get("id"))) {
                    JsonObject copy = comment.getAsJsonObject().deepCopy();
                    copy.add("member_id", member.get("id"));
                    comments.add(copy);
                }
            }
        }
        return comments;
    }
}
