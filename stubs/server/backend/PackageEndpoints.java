// Part of the stand-in for the app's backend (which can't be had): an HTTPS server with an in-memory store.
package backend;

import static backend.StubServer.array;
import static backend.StubServer.error;
import static backend.StubServer.onMember;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;


/**
 * The stand-in backend's pick-up packages (part of the stub server): each member's prepaid
 * packages, the goods a delivery may take from one (each up to its limit, all together up to the
 * package's total), and a delivery's order, which uses up one of the package's deliveries. The
 * goods are paid with the package; the order's price is its freight, so it waits for payment only
 * when there is freight to pay.
 */
final class PackageEndpoints {
    private PackageEndpoints() {
    }

    static void register(Store store) {
        onMember("GET", "Package", r -> {
            JsonArray list = new JsonArray();
            for (JsonElement element : array(r.member, "packages")) {
                JsonObject item = new JsonObject();
                item.add("id", element.getAsJsonObject().get("id"));
                item.add("title", element.getAsJsonObject().get("title"));
                item.addProperty("goodstotal", element.getAsJsonObject().get("goodstotal").getAsString());
                list.add(item);
            }
            JsonObject answer = new JsonObject();
            answer.add("list", list);
            return answer;
        });
        onMember("GET", "Package/detail", r -> {
            JsonObject pack = pack(r.member, r.param("id"));
            if (pack == null) {
                return error(404, "包裹不存在");
            }
            JsonObject info = new JsonObject();
            info.addProperty("deliverytotal", pack.get("deliverytotal").getAsString());
            info.addProperty("delivered", pack.get("delivered").getAsString());
            JsonArray goods = new JsonArray();
            for (JsonElement element : array(pack, "goods")) {
                JsonObject line = element.getAsJsonObject();
                JsonObject item = Endpoints.goodsItem(store, line.get("goods_id").getAsString());
                JsonObject out = new JsonObject();
                out.add("goodsid", item.get("id"));
                out.add("optionid", line.get("option_id"));
                out.addProperty("totalmaxbuy", line.get("totalmaxbuy").getAsString());
                out.add("thumb", item.get("thumb"));
                out.add("title", item.get("title"));
                out.add("marketprice", item.get("marketprice"));
                goods.add(out);
            }
            JsonObject answer = new JsonObject();
            answer.add("my_package_info", info);
            answer.add("package_goods", goods);
            return answer;
        });
        onMember("GET", "Package/confirm", r -> {
            JsonObject pack = pack(r.member, r.param("packageid"));
            String refusal = refusal(pack, r.param("goods"));
            if (refusal != null) {
                return error(400, refusal);
            }
            JsonArray goods = items(store, r.param("goods"));
            JsonObject dispatch = new JsonObject();
            dispatch.add("id", store.object("saleset").get("dispatchid"));
            JsonArray dispatches = new JsonArray();
            dispatches.add(dispatch);
            JsonObject answer = new JsonObject();
            answer.add("goods", goods);
            answer.addProperty("goodsprice", goodsprice(goods));
            answer.addProperty("dispatchprice", freight(store, goods));
            answer.add("dispatch", dispatch);
            answer.add("dispatch_list", dispatches);
            answer.add("address", OrderEndpoints.address(r.member, ""));
            answer.add("carrier", store.list("carriers").size() > 0 ? store.list("carriers").get(0) : null);
            answer.add("carrier_list", store.list("carriers"));
            return answer;
        });
        onMember("POST", "Package/create", r -> create(store, r));
    }

    private static JsonObject pack(JsonObject member, String id) {
        return Store.find(array(member, "packages"), "id", id);
    }

    /**
     * Why the package can't give the goods that goods ("goodsid,optionid,num|…") asks for, or null
     * if it can.
     */
    private static String refusal(JsonObject pack, String goods) {
        if (pack == null) {
            return "包裹不存在";
        }
        if (pack.get("delivered").getAsInt() >= pack.get("deliverytotal").getAsInt()) {
            return "包裹的配送次数已用完";
        }
        int total = 0;
        for (String line : goods.split("\\|")) {
            String[] part = line.split(",");
            JsonObject limit = null;
            for (JsonElement element : array(pack, "goods")) {
                JsonObject item = element.getAsJsonObject();
                if (part.length == 3 && item.get("goods_id").getAsString().equals(part[0])
                        && item.get("option_id").getAsString().equals(part[1])) {
                    limit = item;
                }
            }
            if (limit == null || !part[2].matches("\\d+")) {
                return "包裹里没有该商品";
            }
            if (Integer.parseInt(part[2]) < 1 || Integer.parseInt(part[2]) > limit.get("totalmaxbuy").getAsInt()) {
                return "该商品数量不足";
            }
            total += Integer.parseInt(part[2]);
        }
        return total > pack.get("goodstotal").getAsInt() ? "购买数量已达上限" : null;
    }

    /** The goods that goods ("goodsid,optionid,num|…") names, as the confirm screen lists them. */
    private static JsonArray items(Store store, String goods) {
        JsonArray items = new JsonArray();
        for (String line : goods.split("\\|")) {
            String[] part = line.split(",");
            JsonObject item = Endpoints.goodsItem(store, part[0]);
            JsonObject out = new JsonObject();
            out.add("goodsid", item.get("id"));
            out.addProperty("optionid", part[1]);
            out.add("title", item.get("title"));
            out.add("thumb", item.get("thumb"));
            out.addProperty("optiontitle", "");
            out.add("marketprice", item.get("marketprice"));
            out.addProperty("total", part[2]);
            items.add(out);
        }
        return items;
    }

    private static double goodsprice(JsonArray goods) {
        double price = 0;
        for (JsonElement item : goods) {
            price += item.getAsJsonObject().get("marketprice").getAsDouble() * item.getAsJsonObject().get("total").getAsInt();
        }
        return Double.parseDouble(OrderEndpoints.money(price));
    }

    /** The courier's freight, none when the goods reach the shop's free-freight amount. */
    private static double freight(Store store, JsonArray goods) {
        JsonObject saleset = store.object("saleset");
        boolean free = saleset.get("enoughfree").getAsInt() == 1 && goodsprice(goods) >= saleset.get("enoughorder").getAsDouble();
        return free ? 0 : saleset.get("dispatchprice").getAsDouble();
    }

    private static Object create(Store store, StubServer.Request r) {
        JsonObject pack = pack(r.member, r.param("packageid"));
        String refusal = refusal(pack, r.param("goods"));
        JsonObject address = OrderEndpoints.address(r.member, r.param("addressid"));
        boolean pickUp = r.param("dispatchtype").equals("1");
        JsonObject carrier = pickUp ? store.find("carriers", "id", r.param("carrierid")) : null;
        if (refusal != null) {
            return error(400, refusal);
        }
        if (r.param("addressid").isEmpty() || address == null || pickUp && carrier == null) {
            return error(400, pickUp && carrier == null ? "请选择自提点" : "请选择收货地址");
        }
        JsonArray goods = items(store, r.param("goods"));
        double dispatchprice = pickUp ? 0 : freight(store, goods);
        JsonObject order = OrderEndpoints.newOrder(store, r, "PK", goods, address, carrier);
        order.addProperty("status", dispatchprice > 0 ? 0 : 1);
        order.addProperty("goodsprice", OrderEndpoints.money(goodsprice(goods)));
        order.addProperty("dispatchprice", OrderEndpoints.money(dispatchprice));
        order.addProperty("deductcredit", 0);
        order.addProperty("couponid", "");
        // The package paid for the goods: what is left to pay is the freight.
        order.addProperty("price", OrderEndpoints.money(dispatchprice));
        order.addProperty("paytime", dispatchprice > 0 ? 0 : order.get("createtime").getAsLong());
        order.addProperty("from_package", 1);
        order.addProperty("packageid", pack.get("id").getAsString());
        array(r.member, "orders").add(order);
        pack.addProperty("delivered", pack.get("delivered").getAsInt() + 1);
        JsonObject answer = new JsonObject();
        answer.add("orderid", order.get("id"));
        return answer;
    }
}
