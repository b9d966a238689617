// Part of the stand-in for the app's backend (which can't be had): an HTTPS server with an in-memory store.
package backend;

import static backend.StubServer.error;
import static backend.StubServer.on;
import static backend.StubServer.onMember;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;

/**
 * The stand-in backend's dish endpoints (part of the stub server): the dish feed, a dish with its
 * comments, likes and commenting, a member's own dishes, and image uploads, which it keeps in the
 * store ("uploads": name to Base64) and serves under upload/.
 */
final class DishesEndpoints {
    static final int PAGESIZE = 10;

    private DishesEndpoints() {
    }

    static void register(Store store) {
        on("GET", "Dishes", r -> page(store.list("dishes"), r.param("page"), d -> feedItem(store, d)));
        on("GET", "Dishes/detail", r -> {
            JsonObject dish = store.find("dishes", "id", r.param("id"));
            if (dish == null) {
                return error(404, "作品不存在");
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("likecount", dish.getAsJsonArray("likes").size());
            answer.addProperty("islike", likes(dish, r.member));
            answer.add("dishes", feedItem(store, dish));
            return answer;
        });
        on("GET", "Dishes/comment", r -> {
            JsonObject dish = store.find("dishes", "id", r.param("id"));
            if (dish == null) {
                return error(404, "作品不存在");
            }
            return page(dish.getAsJsonArray("comments"), r.param("page"), c -> {
                JsonObject author = store.find("members", "id", c.get("member_id").getAsString());
                JsonObject item = new JsonObject();
                item.add("id", c.get("id"));
                item.add("headimgurl", author.get("avatar"));
                item.add("member_nickname", author.get("username"));
                item.addProperty("createtime", c.get("createtime").getAsString());
                item.addProperty("likecount", c.getAsJsonArray("likes").size());
                item.addProperty("islike", likes(c, r.member));
                item.add("content", c.get("content"));
                return item;
            });
        });
        onMember("POST", "Dishes/like", r -> {
            JsonObject dish = store.find("dishes", "id", r.param("id"));
            return dish == null ? error(404, "作品不存在") : toggleLike(dish, r.member);
        });
        onMember("POST", "Dishes/comment_like", r -> {
            JsonObject comment = comment(store, r.param("commentid"));
            return comment == null ? error(404, "评论不存在") : toggleLike(comment, r.member);
        });
        onMember("POST", "Dishes/comment", r -> {
            JsonObject dish = store.find("dishes", "id", r.param("dishesid"));
            if (dish == null) {
                return error(404, "作品不存在");
            }
            int id = 0;
            for (JsonElement element : store.list("dishes")) {
                for (JsonElement other : element.getAsJsonObject().getAsJsonArray("comments")) {
                    id = Math.max(id, other.getAsJsonObject().get("id").getAsInt());
                }
            }
            JsonObject comment = new JsonObject();
            comment.addProperty("id", String.valueOf(id + 1));
            comment.add("member_id", r.member.get("id"));
            comment.addProperty("content", r.param("comment_content").trim());
            comment.addProperty("createtime", System.currentTimeMillis() / 1000);
            comment.add("likes", new JsonArray());
            dish.getAsJsonArray("comments").add(comment);
            return error(200, "评价成功");
        });
        onMember("POST", "Util/upload", r -> {
            if (!store.root.has("uploads")) {
                store.root.add("uploads", new JsonObject());
            }
            String name = (store.object("uploads").size() + 1) + ".jpg";
            store.object("uploads").addProperty(name, r.param("FImg"));
            JsonObject answer = new JsonObject();
            answer.addProperty("url", "https://api.shop.example/upload/" + name);
            return answer;
        });
        on("GET", "upload/", r -> {
            String name = r.path.substring("upload/".length());
            return store.root.has("uploads") && store.object("uploads").has(name)
                    ? Base64.getMimeDecoder().decode(store.object("uploads").get(name).getAsString()) : null;
        });
        onMember("POST", "Member/dishes", r -> {
            int id = 0;
            for (JsonElement element : store.list("dishes")) {
                id = Math.max(id, element.getAsJsonObject().get("id").getAsInt());
            }
            JsonObject dish = new JsonObject();
            dish.addProperty("id", String.valueOf(id + 1));
            dish.add("member_id", r.member.get("id"));
            dish.addProperty("thumb", r.param("thumb"));
            dish.addProperty("title", r.param("title").trim());
            dish.addProperty("description", r.param("description").trim());
            dish.addProperty("createtime", System.currentTimeMillis() / 1000);
            dish.add("likes", new JsonArray());
            dish.add("comments", new JsonArray());
            store.list("dishes").add(dish);
            JsonObject answer = new JsonObject();
            answer.add("id", dish.get("id"));
            return answer;
        });
        onMember("GET", "Member/dishes", r -> {
            JsonArray own = new JsonArray();
            for (JsonElement element : store.list("dishes")) {
                if (element.getAsJsonObject().get("member_id").equals(r.member.get("id"))) {
                    own.add(element);
                }
            }
            return page(own, r.param("page"), d -> {
                JsonObject item = new JsonObject();
                for (String field : new String[] {"id", "thumb", "title", "description"}) {
                    item.add(field, d.get(field));
                }
                item.addProperty("likecount", String.valueOf(d.getAsJsonArray("likes").size()));
                item.addProperty("commentcount", String.valueOf(d.getAsJsonArray("comments").size()));
                return item;
            });
        });
        onMember("DELETE", "Member/dishes/id/", r -> {
            JsonObject dish = store.find("dishes", "id", r.path.substring("Member/dishes/id/".length()));
            if (dish == null || !dish.get("member_id").equals(r.member.get("id"))) {
                return error(404, "作品不存在");
            }
            store.list("dishes").remove(dish);
            return error(200, "删除成功");
        });
    }

    /** One page (page numbers start at 1) of the items, newest first, in the shape the lists read. */
    private static JsonObject page(JsonArray items, String page, Function<JsonObject, JsonObject> shape) {
        List<JsonObject> sorted = new ArrayList<>();
        for (JsonElement element : items) {
            sorted.add(element.getAsJsonObject());
        }
        sorted.sort(Comparator.comparingLong((JsonObject o) -> o.get("createtime").getAsLong())
                .thenComparingInt(o -> o.get("id").getAsInt()).reversed());
        return StubServer.pageAnswer(sorted, page, PAGESIZE, shape);
    }

    /** A dish as the feed and the detail show it, with its author's nickname and avatar. */
    private static JsonObject feedItem(Store store, JsonObject dish) {
        JsonObject author = store.find("members", "id", dish.get("member_id").getAsString());
        JsonObject item = new JsonObject();
        for (String field : new String[] {"id", "thumb", "title", "description"}) {
            item.add(field, dish.get(field));
        }
        item.add("member_avatar", author.get("avatar"));
        item.add("member_nickname", author.get("username"));
        item.addProperty("createtime", dish.get("createtime").getAsString());
        return item;
    }

    private static int likes(JsonObject liked, JsonObject member) {
        return member != null && liked.getAsJsonArray("likes").contains(member.get("id")) ? 1 : 0;
    }

    /** Likes for the member, or takes the like back; the answer has no "status", as the app expects. */
    private static JsonObject toggleLike(JsonObject liked, JsonObject member) {
        JsonArray likes = liked.getAsJsonArray("likes");
        if (!likes.remove(member.get("id"))) {
            likes.add(member.get("id"));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("likecount", likes.size());
        return answer;
    }

    private static JsonObject comment(Store store, String id) {
        for (JsonElement dish : store.list("dishes")) {
            JsonObject comment = Store.find(dish.getAsJsonObject().getAsJsonArray("comments"), "id", id);
            if (comment != null) {
                return comment;
            }
        }
        return null;
    }
}
