// Part of the stand-in for the app's backend (which can't be had): an HTTPS server with an in-memory store.
package backend;

import static backend.StubServer.array;
import static backend.StubServer.error;
import static backend.StubServer.on;
import static backend.StubServer.onMember;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * The stand-in backend's goods detail endpoints (part of the stub server): the detail with its
 * pictures, specs and options, its web page, adding to the cart and the favourite toggle. A view
 * by a member puts the goods first in the member's viewing history.
 */
final class GoodsDetailEndpoints {
    private GoodsDetailEndpoints() {
    }

    static void register(Store store) {
        on("GET", "Shop/detail", r -> {
            JsonObject goods = store.find("goods", "id", r.param("goodsid"));
            if (goods == null) {
                return error(404, "商品不存在");
            }
            if (r.member != null) {
                JsonArray history = new JsonArray();
                JsonObject view = new JsonObject();
                view.add("goods_id", goods.get("id"));
                view.addProperty("time", System.currentTimeMillis() / 1000);
                history.add(view);
                for (JsonElement seen : array(r.member, "history")) {
                    if (!seen.getAsJsonObject().get("goods_id").equals(goods.get("id"))) {
                        history.add(seen);
                    }
                }
                r.member.add("history", history);
            }
            JsonObject detail = new JsonObject();
            for (String field : new String[] {"id", "title", "thumb", "marketprice", "productprice", "total",
                    "sales", "unit", "ednum", "edmoney"}) {
                detail.add(field, goods.get(field));
            }
            JsonObject answer = new JsonObject();
            answer.add("goods", detail);
            answer.add("pics", goods.get("pics"));
            answer.add("specs", array(goods, "specs"));
            answer.add("options", array(goods, "options"));
            answer.add("saleset", store.object("saleset"));
            answer.addProperty("isfavorite", r.member != null
                    && array(r.member, "favorites").contains(goods.get("id")) ? 1 : 0);
            return answer;
        });
        on("GET", "h5/shop_detail", r -> {
            JsonObject goods = store.find("goods", "id", r.param("goodsid"));
            return goods == null ? null : new StubServer.Page("<html><head><title>"
                    + goods.get("title").getAsString() + "</title></head><body><h3>"
                    + goods.get("title").getAsString() + "</h3><p>" + goods.get("content").getAsString()
                    + "</p></body></html>");
        });
        onMember("POST", "Shop/cart", r -> addCart(store, r));
        onMember("POST", "Shop/favorite", r -> {
            if (store.find("goods", "id", r.param("id")) == null) {
                return error(404, "商品不存在");
            }
            JsonArray favorites = array(r.member, "favorites");
            JsonPrimitive id = new JsonPrimitive(r.param("id"));
            if (!favorites.remove(id)) {
                favorites.add(id);
            }
            r.member.add("favorites", favorites);
            JsonObject answer = new JsonObject();
            answer.addProperty("isfavorite", favorites.contains(id) ? 1 : 0);
            return answer;
        });
    }

    /** The option of the goods with that id, or null: then the line stands for the goods itself. */
    static JsonObject option(JsonObject goods, String id) {
        return Store.find(array(goods, "options"), "id", id);
    }

    /** Adds to the member's cart line of the same goods and option, or starts one; within the stock. */
    private static JsonObject addCart(Store store, StubServer.Request r) {
        JsonObject goods = store.find("goods", "id", r.param("goodsid"));
        if (goods == null) {
            return error(404, "商品不存在");
        }
        int total = r.param("total").matches("\\d{1,6}") ? Integer.parseInt(r.param("total")) : 0;
        if (total <= 0) {
            return error(400, "购买数量不能小于1");
        }
        JsonObject option = option(goods, r.param("optionid"));
        JsonArray cart = array(r.member, "cart");
        JsonObject line = null;
        int lastId = 0;
        for (JsonElement element : cart) {
            JsonObject other = element.getAsJsonObject();
            lastId = Math.max(lastId, Integer.parseInt(other.get("id").getAsString()));
            if (other.get("goods_id").equals(goods.get("id"))
                    && option(goods, other.get("option_id").getAsString()) == option) {
                line = other;
            }
        }
        int stock = (option == null ? goods.get("total") : option.get("stock")).getAsInt();
        if ((line == null ? 0 : line.get("total").getAsInt()) + total > stock) {
            return error(400, "库存不足");
        }
        if (line == null) {
            line = new JsonObject();
            line.addProperty("id", String.valueOf(lastId + 1));
            line.add("goods_id", goods.get("id"));
            line.addProperty("option_id", r.param("optionid"));
            line.addProperty("total", 0);
            cart.add(line);
            r.member.add("cart", cart);
        }
        line.addProperty("total", line.get("total").getAsInt() + total);
        JsonObject answer = new JsonObject();
        answer.addProperty("cartcount", String.valueOf(Endpoints.cartCount(r.member)));
        return answer;
    }
}
