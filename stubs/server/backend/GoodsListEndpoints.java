// Part of the stand-in for the app's backend (which can't be had): an HTTPS server with an in-memory store.
package backend;

import static backend.StubServer.array;
import static backend.StubServer.error;
import static backend.StubServer.on;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;

/**
 * The stand-in backend's goods lists (part of the stub server): the category tree and a
 * category's goods page by page, search, the tag lists, daily specials, special topics and the
 * flash-sale slots.
 */
final class GoodsListEndpoints {
    static final int PAGE_SIZE = 4;

    private GoodsListEndpoints() {
    }

    static void register(Store store) {
        on("GET", "Util/category", r -> store.list("categories"));
        on("GET", "Shop", r -> categoryGoods(store, r.param("pcate"), r.param("ccate"),
                r.param("page").isEmpty() ? 1 : Integer.parseInt(r.param("page"))));
        on("GET", "Util/search", r -> {
            JsonArray found = new JsonArray();
            for (JsonElement element : store.list("goods")) {
                String title = element.getAsJsonObject().get("title").getAsString();
                boolean all = !r.param("keywords").trim().isEmpty();
                for (String word : r.param("keywords").trim().split("\\s+")) {
                    all &= title.contains(word);
                }
                if (all) {
                    found.add(Endpoints.goodsItem(store, element.getAsJsonObject().get("id").getAsString()));
                }
            }
            return found.size() == 0 ? error(404, "没有找到相关商品") : found;
        });
        on("GET", "Home/tags", r -> {
            JsonObject tag = store.object("tags").getAsJsonObject(r.param("type"));
            if (tag == null) {
                return error(404, "没有该标签的商品");
            }
            JsonArray list = new JsonArray();
            for (JsonElement element : store.list("goods")) {
                JsonElement flag = element.getAsJsonObject().get(tag.get("flag").getAsString());
                if (flag != null && (flag.getAsString().equals("1") || flag.getAsString().equals("true"))) {
                    list.add(listItem(store, element.getAsJsonObject().get("id").getAsString()));
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("title", tag.get("title"));
            answer.add("cover", tag.get("cover"));
            answer.add("list", list);
            return answer;
        });
        on("GET", "Home/daily_specials", r -> {
            JsonObject answer = new JsonObject();
            for (String group : store.object("daily_specials").keySet()) {
                JsonArray list = new JsonArray();
                for (JsonElement id : store.object("daily_specials").getAsJsonArray(group)) {
                    list.add(listItem(store, id.getAsString()));
                }
                answer.add(group, list);
            }
            return answer;
        });
        on("GET", "Home/specials", r -> special(store, r.param("id")));
        on("GET", "Home/limit_time_purchase", r -> limitTimePurchase(store, r.param("id"), LocalDateTime.now()));
    }

    /** A goods entry as GoodsRecommandInfo reads it: the list entry and its productprice. */
    private static JsonObject listItem(Store store, String id) {
        JsonObject item = Endpoints.goodsItem(store, id);
        item.add("productprice", store.find("goods", "id", id).get("productprice"));
        return item;
    }

    /** A parent category's goods, narrowed to one child when ccate is given, PAGE_SIZE a page. */
    private static JsonObject categoryGoods(Store store, String pcate, String ccate, int page) {
        JsonObject parent = store.find("categories", "id", pcate);
        JsonObject current = parent;
        if (parent != null && !ccate.isEmpty()) {
            current = Store.find(array(parent, "children"), "id", ccate);
        }
        if (current == null) {
            return error(404, "该分类不存在");
        }
        JsonArray list = new JsonArray();
        int index = 0;
        for (JsonElement element : store.list("goods")) {
            JsonObject goods = element.getAsJsonObject();
            if (goods.get("pcate").getAsString().equals(pcate)
                    && (ccate.isEmpty() || goods.get("ccate").getAsString().equals(ccate))
                    && index++ / PAGE_SIZE == page - 1) {
                list.add(Endpoints.goodsItem(store, goods.get("id").getAsString()));
            }
        }
        JsonObject category = new JsonObject();
        category.add("name", current.get("name"));
        JsonObject answer = new JsonObject();
        answer.add("current_category", category);
        answer.add("list", list);
        return answer;
    }

    private static JsonObject special(Store store, String id) {
        JsonObject special = null;
        JsonArray others = new JsonArray();
        for (JsonElement element : array(store.object("home"), "specials")) {
            JsonObject item = element.getAsJsonObject();
            if (item.get("id").getAsString().equals(id)) {
                special = item;
            } else {
                JsonObject other = new JsonObject();
                for (String field : new String[] {"id", "title", "cover"}) {
                    other.add(field, item.get(field));
                }
                others.add(other);
            }
        }
        if (special == null) {
            return error(404, "该专题不存在");
        }
        JsonArray list = new JsonArray();
        for (JsonElement goods : array(special, "goods")) {
            list.add(Endpoints.goodsItem(store, goods.getAsString()));
        }
        JsonObject answer = new JsonObject();
        for (String field : new String[] {"id", "title", "cover"}) {
            answer.add(field, special.get(field));
        }
        answer.add("list", list);
        answer.add("other_specials", others);
        return answer;
    }

    /**
     * Today's flash-sale slots from the store's daily sessions: status "-1" over, "0" running, "1"
     * to come; is_cur marks the first that is not over (else the last). With an id, the list holds
     * that slot's goods with its start and end in Unix seconds.
     */
    private static JsonObject limitTimePurchase(Store store, String id, LocalDateTime now) {
        JsonArray sessions = array(store.object("home"), "limit_sessions");
        JsonArray tabs = new JsonArray();
        JsonArray list = new JsonArray();
        int current = -1;
        boolean found = id.isEmpty();
        for (int i = 0; i < sessions.size(); i++) {
            JsonObject session = sessions.get(i).getAsJsonObject();
            LocalDateTime start = now.toLocalDate().atTime(LocalTime.parse(session.get("start").getAsString()));
            LocalDateTime end = now.toLocalDate().atTime(LocalTime.parse(session.get("end").getAsString()));
            if (!end.isAfter(start)) {
                end = end.plusDays(1);
            }
            String status = now.isBefore(start) ? "1" : now.isBefore(end) ? "0" : "-1";
            if (current < 0 && !status.equals("-1")) {
                current = i;
            }
            JsonObject tab = new JsonObject();
            tab.add("id", session.get("id"));
            tab.addProperty("title", session.get("start").getAsString().substring(0, 5));
            tab.addProperty("status", status);
            tabs.add(tab);
            if (session.get("id").getAsString().equals(id)) {
                found = true;
                for (JsonElement element : array(session, "goods")) {
                    JsonObject sale = element.getAsJsonObject();
                    JsonObject goods = store.find("goods", "id", sale.get("goods_id").getAsString());
                    JsonObject item = new JsonObject();
                    for (String field : new String[] {"id", "title", "thumb"}) {
                        item.add(field, goods.get(field));
                    }
                    item.addProperty("timestart", String.valueOf(start.atZone(ZoneId.systemDefault()).toEpochSecond()));
                    item.addProperty("timeend", String.valueOf(end.atZone(ZoneId.systemDefault()).toEpochSecond()));
                    item.add("total", sale.get("total"));
                    item.addProperty("sales", sale.get("sales").getAsString());
                    item.add("description", sale.get("description"));
                    list.add(item);
                }
            }
        }
        if (!found) {
            return error(404, "该场次不存在");
        }
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).getAsJsonObject().addProperty("is_cur", i == (current < 0 ? tabs.size() - 1 : current) ? 1 : 0);
        }
        JsonObject limit = new JsonObject();
        limit.add("tabs", tabs);
        limit.add("list", list);
        JsonObject answer = new JsonObject();
        answer.add("limit", limit);
        return answer;
    }
}
