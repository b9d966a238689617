// Part of the stand-in for the app's backend (which can't be had): an HTTPS server with an in-memory store.
package backend;

import static backend.StubServer.array;
import static backend.StubServer.error;
import static backend.StubServer.onMember;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.util.Locale;
import java.util.UUID;

/**
 * The stand-in backend's cart, checkout and payment endpoints (part of the stub server): the
 * member's cart, confirming and creating an order from it (prices, freight rule, coupon and points
 * from the store), the member's coupons that fit an amount, and paying by balance or WeChat (the
 * WeChat stand-in never pays).
 */
final class OrderEndpoints {
    private OrderEndpoints() {
    }

    static void register(Store store) {
        onMember("GET", "Shop/cart", r -> cart(store, r.member));
        onMember("POST", "Shop/cart_update_num", r -> {
            JsonObject line = cartLine(r.member, r.param("id"));
            if (line == null) {
                return error(400, "购物车商品不存在");
            }
            int total = Integer.parseInt(r.param("total"));
            if (total < 1 || total > stock(store, line)) {
                return error(400, "库存不足");
            }
            line.addProperty("total", total);
            return cartCount(r.member);
        });
        onMember("DELETE", "Shop/cart/ids/", r -> {
            JsonObject line = cartLine(r.member, r.path.substring("Shop/cart/ids/".length()));
            if (line == null) {
                return error(400, "购物车商品不存在");
            }
            array(r.member, "cart").remove(line);
            return cartCount(r.member);
        });
        onMember("DELETE", "Shop/cart", r -> {
            r.member.add("cart", new JsonArray());
            return cartCount(r.member);
        });
        onMember("GET", "Order/confirm", r -> confirm(store, r));
        onMember("POST", "Order/create", r -> create(store, r));
        onMember("GET", "Member/coupon_query", r -> {
            JsonArray coupons = new JsonArray();
            for (JsonObject coupon : usableCoupons(store, r.member, Double.parseDouble(r.param("money")))) {
                JsonObject item = CouponEndpoints.item(store, coupon);
                item.add("_backmoney", item.get("backmoney"));
                coupons.add(item);
            }
            JsonObject answer = new JsonObject();
            answer.add("coupons", coupons);
            return answer;
        });
        onMember("GET", "Order/pay", r -> {
            JsonObject order = order(r.member, r.param("orderid"));
            if (order == null || order.get("status").getAsInt() != 0) {
                return error(400, "订单不存在或已支付");
            }
            JsonObject answer = new JsonObject();
            answer.add("order", orderItem(order));
            // The stand-in takes the balance and WeChat; it has no Alipay or UnionPay service.
            answer.add("credit", payMethod(true));
            answer.getAsJsonObject("credit").add("current", r.member.get("balance"));
            answer.add("wechat", payMethod(true));
            answer.add("alipay", payMethod(false));
            answer.add("unionpay", payMethod(false));
            return answer;
        });
        onMember("POST", "Order/pay", r -> {
            JsonObject order = order(r.member, r.param("orderid"));
            if (order == null || order.get("status").getAsInt() != 0) {
                return error(400, "订单不存在或已支付");
            }
            return weChatPrepay(order);
        });
        onMember("POST", "Order/pay_complete", r -> {
            JsonObject order = order(r.member, r.param("orderid"));
            if (order == null || order.get("status").getAsInt() != 0) {
                return error(400, "订单不存在或已支付");
            }
            if (!r.param("type").equals("credit")) {
                return error(400, "订单未支付");
            }
            double price = order.get("price").getAsDouble();
            double balance = r.member.get("balance").getAsDouble();
            if (balance < price) {
                return error(400, "余额不足");
            }
            r.member.addProperty("balance", money(balance - price));
            log(r.member, "credit2", "-" + money(price), "订单支付:" + order.get("ordersn").getAsString());
            order.addProperty("status", 1);
            order.addProperty("paytype", "1");
            order.addProperty("paytime", System.currentTimeMillis() / 1000);
            JsonObject answer = new JsonObject();
            answer.addProperty("result", "success");
            answer.add("order", orderItem(order));
            answer.add("address", order.get("address"));
            answer.addProperty("carrier", order.get("dispatchtype").getAsString().equals("1"));
            return answer;
        });
    }

    /** A WeChat prepay order for an order or a recharge; WeChat's stand-in never pays it. */
    static JsonObject weChatPrepay(JsonObject payable) {
        // The prepay id is made up here from a random UUID, whereas WeChat Pay issues it from its
        // unified-order call. Likewise, the sign below is only a hex Java hashCode of the prepay
        // id and nonce, not WeChat Pay's signature computed over the request parameters with the
        // merchant key, so WeChat Pay cannot verify it.
        payable.addProperty("prepayid", "wx" + UUID.randomUUID().toString().replace("-", ""));
        JsonObject prepay = new JsonObject();
        prepay.add("0", payable.get("prepayid"));
        JsonObject answer = new JsonObject();
        answer.addProperty("appid", "YOUR_WECHAT_APP_ID");
        answer.addProperty("partnerid", "stub");
        answer.add("prepayid", prepay);
        answer.addProperty("noncestr", UUID.randomUUID().toString().replace("-", ""));
        answer.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        answer.addProperty("package", "Sign=WXPay");
        answer.addProperty("sign", Integer.toHexString((payable.get("prepayid").getAsString() + answer.get("noncestr").getAsString()).hashCode()));
        return answer;
    }

    static String money(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }

    private static JsonObject payMethod(boolean success) {
        JsonObject method = new JsonObject();
        method.addProperty("success", success);
        return method;
    }

    private static JsonObject cartCount(JsonObject member) {
        JsonObject answer = new JsonObject();
        answer.addProperty("cartcount", String.valueOf(Endpoints.cartCount(member)));
        return answer;
    }

    private static JsonObject cartLine(JsonObject member, String id) {
        return Store.find(array(member, "cart"), "id", id);
    }

    private static int stock(Store store, JsonObject line) {
        JsonObject goods = store.find("goods", "id", line.get("goods_id").getAsString());
        JsonObject option = GoodsDetailEndpoints.option(goods, line.get("option_id").getAsString());
        return (option == null ? goods : option).get(option == null ? "total" : "stock").getAsInt();
    }

    /** A cart line as the app shows it: goods, option, price, quantity and stock. */
    private static JsonObject cartItem(Store store, JsonObject line) {
        JsonObject goods = store.find("goods", "id", line.get("goods_id").getAsString());
        JsonObject option = GoodsDetailEndpoints.option(goods, line.get("option_id").getAsString());
        JsonObject item = new JsonObject();
        item.add("id", line.get("id"));
        item.add("goodsid", goods.get("id"));
        item.add("optionid", line.get("option_id"));
        item.add("thumb", goods.get("thumb"));
        item.add("title", goods.get("title"));
        item.addProperty("optiontitle", option == null ? "" : option.get("title").getAsString());
        item.add("unit", goods.get("unit"));
        item.add("marketprice", (option == null ? goods : option).get("marketprice"));
        item.addProperty("total", line.get("total").getAsString());
        item.addProperty("stock", String.valueOf(stock(store, line)));
        return item;
    }

    private static JsonObject cart(Store store, JsonObject member) {
        JsonArray list = new JsonArray();
        double price = 0;
        for (JsonElement line : array(member, "cart")) {
            JsonObject item = cartItem(store, line.getAsJsonObject());
            price += item.get("marketprice").getAsDouble() * item.get("total").getAsInt();
            list.add(item);
        }
        JsonObject saleset = store.object("saleset");
        JsonObject set = new JsonObject();
        set.add("enoughfree", saleset.get("enoughfree"));
        set.addProperty("enoughorder", saleset.get("enoughorder").getAsString());
        JsonObject reminder = new JsonObject();
        reminder.addProperty("free_delivery", "满" + saleset.get("enoughorder").getAsString() + "元免运费");
        reminder.add("delivery_time", saleset.get("delivery_time"));
        JsonObject answer = new JsonObject();
        answer.add("saleset", set);
        answer.addProperty("total", list.size());
        answer.add("list", list);
        answer.addProperty("totalprice", money(price));
        answer.add("reminder", reminder);
        return answer;
    }

    /** The cart lines that ids ("1,2") names, in that order, or null if one is not in the cart. */
    private static JsonArray chosen(Store store, JsonObject member, String ids) {
        JsonArray items = new JsonArray();
        for (String id : ids.split(",")) {
            JsonObject line = cartLine(member, id);
            if (line == null) {
                return null;
            }
            items.add(cartItem(store, line));
        }
        return items;
    }

    static JsonObject address(JsonObject member, String id) {
        for (JsonElement element : array(member, "addresses")) {
            JsonObject address = element.getAsJsonObject();
            if (id.isEmpty() ? address.get("isdefault").getAsString().equals("1") : address.get("id").getAsString().equals(id)) {
                return address;
            }
        }
        return null;
    }

    /** The member's coupons that are neither used nor expired and that an amount reaches. */
    private static java.util.List<JsonObject> usableCoupons(Store store, JsonObject member, double amount) {
        java.util.List<JsonObject> usable = new java.util.ArrayList<>();
        long now = System.currentTimeMillis() / 1000;
        for (JsonElement element : array(member, "coupons")) {
            JsonObject coupon = element.getAsJsonObject();
            JsonObject kind = store.root.has("coupons") ? store.find("coupons", "id", coupon.get("couponid").getAsString()) : null;
            if (kind != null && CouponEndpoints.state(store, coupon).equals("0")
                    && CouponEndpoints.item(store, coupon).get("timestart").getAsLong() <= now && kind.get("enough").getAsDouble() <= amount) {
                usable.add(coupon);
            }
        }
        return usable;
    }

    /**
     * The order's sums as the shop reckons them: goods price, freight (none for pick-up, or when
     * the goods reach the free-freight amount), the member level's discount off the goods, then the
     * coupon, then the points' worth.
     */
    private static JsonObject reckon(Store store, JsonObject member, JsonArray goods, boolean pickUp, JsonObject coupon, int credits) {
        JsonObject saleset = store.object("saleset");
        double goodsprice = 0;
        for (JsonElement item : goods) {
            goodsprice += item.getAsJsonObject().get("marketprice").getAsDouble() * item.getAsJsonObject().get("total").getAsInt();
        }
        boolean free = pickUp || saleset.get("enoughfree").getAsInt() == 1 && goodsprice >= saleset.get("enoughorder").getAsDouble();
        double dispatchprice = free ? 0 : saleset.get("dispatchprice").getAsDouble();
        // the level's discount is in 折, 10 for none
        JsonObject level = store.find("levels", "levelname", member.get("level").getAsString());
        double discount = level.has("discount") ? level.get("discount").getAsDouble() : 10;
        double discountprice = Double.parseDouble(money(goodsprice * (10 - discount) / 10));
        double price = goodsprice - discountprice;
        if (coupon != null) {
            JsonObject kind = store.find("coupons", "id", coupon.get("couponid").getAsString());
            price = kind.get("type").getAsString().equals("money") ? price - kind.get("backmoney").getAsDouble()
                    : price * kind.get("discount").getAsDouble() / 10;
        }
        price = Math.max(0, Math.max(0, price) - credits * saleset.get("credittomoney").getAsDouble());
        JsonObject sums = new JsonObject();
        sums.addProperty("goodsprice", money(goodsprice));
        sums.addProperty("dispatchprice", money(dispatchprice));
        sums.addProperty("discount", discount);
        sums.addProperty("discountprice", money(discountprice));
        sums.addProperty("price", money(price + dispatchprice));
        // The points the goods price can take, within the member's points.
        sums.addProperty("deductcredit", Math.min(member.get("credit").getAsInt(),
                (int) Math.floor(goodsprice / saleset.get("credittomoney").getAsDouble() + 1e-6)));
        return sums;
    }

    private static Object confirm(Store store, StubServer.Request r) {
        JsonArray goods = chosen(store, r.member, r.param("cartids"));
        if (goods == null) {
            return error(400, "购物车商品不存在");
        }
        JsonObject saleset = store.object("saleset");
        JsonObject sums = reckon(store, r.member, goods, r.param("dispatchtype").equals("1"), null, 0);
        int total = 0;
        for (JsonElement item : goods) {
            total += item.getAsJsonObject().get("total").getAsInt();
        }
        JsonObject set = new JsonObject();
        set.add("enoughfree", saleset.get("enoughfree"));
        set.add("enoughorder", saleset.get("enoughorder"));
        JsonObject dispatch = new JsonObject();
        dispatch.add("id", saleset.get("dispatchid"));
        JsonObject answer = new JsonObject();
        answer.add("address", address(r.member, r.param("addressid")));
        answer.add("goods", goods);
        answer.add("goodsprice", sums.get("goodsprice"));
        answer.add("dispatchprice", sums.get("dispatchprice"));
        answer.add("discount", sums.get("discount"));
        answer.add("discountprice", sums.get("discountprice"));
        answer.add("realprice", sums.get("price"));
        answer.add("deductcredit", sums.get("deductcredit"));
        answer.add("deduct_credittomoney", saleset.get("credittomoney"));
        answer.add("saleset", set);
        answer.add("dispatch", dispatch);
        answer.add("carrier_list", store.list("carriers"));
        answer.addProperty("couponcount", String.valueOf(usableCoupons(store, r.member, sums.get("goodsprice").getAsDouble()).size()));
        answer.addProperty("total", total);
        return answer;
    }

    private static Object create(Store store, StubServer.Request r) {
        JsonArray goods = chosen(store, r.member, r.param("cartids"));
        JsonObject address = address(r.member, r.param("addressid"));
        boolean pickUp = r.param("dispatchtype").equals("1");
        JsonObject carrier = pickUp ? store.find("carriers", "id", r.param("carrierid")) : null;
        if (goods == null) {
            return error(400, "购物车商品不存在");
        }
        if (r.param("addressid").isEmpty() || address == null || pickUp && carrier == null) {
            return error(400, pickUp && carrier == null ? "请选择自提点" : "请选择收货地址");
        }
        int credits = r.param("deduct").equals("1") ? Integer.parseInt(r.param("deduct_credit")) : 0;
        JsonObject coupon = Store.find(array(r.member, "coupons"), "id", r.param("couponid"));
        JsonObject sums = reckon(store, r.member, goods, pickUp, null, 0);
        if (!r.param("couponid").isEmpty() && (coupon == null
                || !usableCoupons(store, r.member, sums.get("goodsprice").getAsDouble()).contains(coupon))) {
            return error(400, "优惠券不可用");
        }
        if (credits < 0 || credits > sums.get("deductcredit").getAsInt()) {
            return error(400, "露珠不足");
        }
        sums = reckon(store, r.member, goods, pickUp, coupon, credits);
        JsonObject order = newOrder(store, r, "SH", goods, address, carrier);
        for (JsonElement element : goods) {
            array(r.member, "cart").remove(cartLine(r.member, element.getAsJsonObject().get("id").getAsString()));
        }
        order.addProperty("status", 0);
        order.add("goodsprice", sums.get("goodsprice"));
        order.add("dispatchprice", sums.get("dispatchprice"));
        order.addProperty("deductcredit", credits);
        order.addProperty("couponid", r.param("couponid"));
        order.add("price", sums.get("price"));
        order.addProperty("paytime", 0);
        order.addProperty("from_package", 0);
        array(r.member, "orders").add(order);
        if (coupon != null) {
            coupon.addProperty("orderid", order.get("id").getAsString());
        }
        if (credits > 0) {
            r.member.addProperty("credit", r.member.get("credit").getAsInt() - credits);
            log(r.member, "credit1", "-" + credits, "订单抵扣:" + order.get("ordersn").getAsString());
        }
        JsonObject answer = new JsonObject();
        answer.add("orderid", order.get("id"));
        return answer;
    }

    /**
     * A new order of the member's from the chosen goods (the confirm screen's items): the next id
     * over all members' orders, its number, its lines and the delivery; the caller adds the sums.
     */
    static JsonObject newOrder(Store store, StubServer.Request r, String prefix, JsonArray goods,
            JsonObject address, JsonObject carrier) {
        int id = 0;
        for (JsonElement member : store.list("members")) {
            for (JsonElement order : array(member.getAsJsonObject(), "orders")) {
                id = Math.max(id, order.getAsJsonObject().get("id").getAsInt());
            }
        }
        JsonArray lines = new JsonArray();
        for (JsonElement element : goods) {
            JsonObject item = element.getAsJsonObject();
            JsonObject line = new JsonObject();
            line.add("goods_id", item.get("goodsid"));
            line.add("option_id", item.get("optionid"));
            line.add("title", item.get("title"));
            line.add("optiontitle", item.get("optiontitle"));
            line.add("thumb", item.get("thumb"));
            line.add("price", item.get("marketprice"));
            line.addProperty("total", item.get("total").getAsInt());
            lines.add(line);
        }
        JsonObject order = new JsonObject();
        order.addProperty("id", String.valueOf(id + 1));
        order.addProperty("ordersn", prefix + LocalDateTime.now().format(java.time.format.DateTimeFormatter.ofPattern("yyyyMMddHHmmss"))
                + (id + 1));
        order.add("goods", lines);
        order.addProperty("dispatchtype", carrier != null ? "1" : "0");
        order.addProperty("dispatchid", r.param("dispatchid"));
        order.add("address", address.deepCopy());
        order.add("carrier", carrier != null ? carrier.deepCopy() : null);
        order.addProperty("createtime", System.currentTimeMillis() / 1000);
        order.addProperty("paytype", "0");
        order.addProperty("remark", r.param("remark"));
        return order;
    }

    private static JsonObject order(JsonObject member, String id) {
        return Store.find(array(member, "orders"), "id", id);
    }

    /** The order's head as the pay screens read it. */
    private static JsonObject orderItem(JsonObject order) {
        JsonObject item = new JsonObject();
        for (String field : new String[] {"id", "ordersn", "price", "goodsprice", "dispatchprice", "paytype", "dispatchtype", "createtime"}) {
            item.addProperty(field, order.get(field).getAsString());
        }
        item.addProperty("status", order.get("status").getAsString());
        return item;
    }

    static void log(JsonObject member, String type, String num, String remark) {
        JsonObject log = new JsonObject();
        log.addProperty("type", type);
        log.addProperty("num", num);
        log.addProperty("remark", remark);
        log.addProperty("createtime", System.currentTimeMillis() / 1000);
        if (!member.has("logs")) {
            member.add("logs", new JsonArray());
        }
        member.getAsJsonArray("logs").add(log);
    }
}
