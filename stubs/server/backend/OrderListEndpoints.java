// Part of the stand-in for the app's backend (which can't be had): an HTTPS server with an in-memory store.
package backend;

import static backend.StubServer.array;
import static backend.StubServer.error;
import static backend.StubServer.onMember;
import static backend.StubServer.page;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * The stand-in backend's endpoints for the member's orders (part of the stub server): the list by
 * status, the detail, cancel, delete, confirm receipt, refund and its cancelling, and comments.
 */
final class OrderListEndpoints {
    static final int PAGESIZE = 10;

    private OrderListEndpoints() {
    }

    static void register(Store store) {
        onMember("GET", "Order", r -> list(r));
        onMember("GET", "Order/detail", r -> {
            JsonObject order = order(r, r.param("id"));
            return order == null ? notFound() : detail(order);
        });
        onMember("POST", "Order/op_cancel", r -> {
            JsonObject order = order(r, r.param("orderid"));
            if (order == null || order.get("status").getAsInt() != 0) {
                return order == null ? notFound() : error(400, "只能取消未付款的订单");
            }
            order.addProperty("status", -1);
            JsonObject coupon = Store.find(array(r.member, "coupons"), "id", order.get("couponid").getAsString());
            if (coupon != null) {
                coupon.addProperty("orderid", "");
            }
            int credit = order.get("deductcredit").getAsInt();
            if (credit > 0) {
                r.member.addProperty("credit", r.member.get("credit").getAsInt() + credit);
                JsonObject log = new JsonObject();
                log.addProperty("type", "credit1");
                log.addProperty("num", String.valueOf(credit));
                log.addProperty("remark", "取消订单退还:" + order.get("ordersn").getAsString());
                log.addProperty("createtime", CouponEndpoints.now());
                r.member.getAsJsonArray("logs").add(log);
            }
            return error(200, "取消订单成功");
        });
        onMember("DELETE", "Order/op_delete/", r -> {
            JsonObject order = order(r, r.path.substring(r.path.lastIndexOf('/') + 1));
            if (order == null || (order.get("status").getAsInt() != 3 && order.get("status").getAsInt() != -1)) {
                return order == null ? notFound() : error(400, "只能删除已完成或已取消的订单");
            }
            r.member.getAsJsonArray("orders").remove(order);
            return error(200, "删除订单成功");
        });
        onMember("POST", "Order/op_complete", r -> {
            JsonObject order = order(r, r.param("orderid"));
            if (order == null || order.get("status").getAsInt() != 2) {
                return order == null ? notFound() : error(400, "该订单不能确认收货");
            }
            order.addProperty("status", 3);
            order.addProperty("finishtime", CouponEndpoints.now());
            return error(200, "确认收货成功");
        });
        onMember("GET", "Order/op_refund", r -> {
            JsonObject order = order(r, r.param("orderid"));
            if (order == null || !refundable(order)) {
                return order == null ? notFound() : error(400, "该订单不能退款");
            }
            JsonObject item = new JsonObject();
            item.add("id", order.get("id"));
            item.add("ordersn", order.get("ordersn"));
            item.add("refundprice", order.get("price"));
            JsonObject answer = new JsonObject();
            answer.add("order", item);
            return answer;
        });
        onMember("POST", "Order/op_refund", r -> refund(r, order(r, r.param("orderid"))));
        onMember("GET", "Order/comment", r -> {
            JsonObject order = order(r, r.param("orderid"));
            if (order == null || !rateable(order)) {
                return order == null ? notFound() : error(400, "该订单不能评价");
            }
            JsonArray goods = new JsonArray();
            for (JsonElement element : order.getAsJsonArray("goods")) {
                JsonObject line = element.getAsJsonObject();
                JsonObject item = new JsonObject();
                item.add("goodsid", line.get("goods_id"));
                item.add("title", line.get("title"));
                item.add("thumb", line.get("thumb"));
                goods.add(item);
            }
            JsonObject item = new JsonObject();
            item.add("id", order.get("id"));
            JsonObject answer = new JsonObject();
            answer.add("order", item);
            answer.add("goods", goods);
            return answer;
        });
        onMember("POST", "Order/comment", r -> {
            JsonObject order = order(r, r.param("orderid"));
            if (order == null || !rateable(order)) {
                return order == null ? notFound() : error(400, "该订单不能评价");
            }
            JsonArray comments = new JsonArray();
            for (JsonElement element : JsonParser.parseString(r.param("comments")).getAsJsonArray()) {
                JsonObject sent = element.getAsJsonObject();
                JsonObject comment = new JsonObject();
                comment.addProperty("goods_id", sent.get("goodsid").getAsString());
                comment.addProperty("level", sent.get("level").getAsInt());
                comment.addProperty("content", sent.has("content") ? sent.get("content").getAsString() : "");
                comment.add("images", sent.has("images") ? sent.get("images") : new JsonArray());
                comment.addProperty("createtime", CouponEndpoints.now());
                comments.add(comment);
            }
            order.add("comments", comments);
            order.addProperty("iscomment", 1);
            return error(200, "评价成功");
        });
    }

    private static JsonObject notFound() {
        return error(404, "订单不存在");
    }

    /** The logged-in member's order with that id, or null. */
    private static JsonObject order(StubServer.Request r, String id) {
        return Store.find(array(r.member, "orders"), "id", id);
    }

    /** Paid and not yet received. */
    private static boolean refundable(JsonObject order) {
        return order.get("status").getAsInt() == 1 || order.get("status").getAsInt() == 2;
    }

    private static boolean rateable(JsonObject order) {
        return order.get("status").getAsInt() == 3 && !rated(order);
    }

    /** Whether the order's goods are rated (an order that the checkout makes has no iscomment yet). */
    private static boolean rated(JsonObject order) {
        return order.has("iscomment") && order.get("iscomment").getAsInt() == 1;
    }

    /** A refund request moves a paid order to 4; cancel=1 moves a refunding order back. */
    private static JsonObject refund(StubServer.Request r, JsonObject order) {
        if (order == null) {
            return notFound();
        }
        if (r.param("cancel").equals("1")) {
            if (order.get("status").getAsInt() != 4) {
                return error(400, "该订单没有申请退款");
            }
            JsonObject refund = order.getAsJsonObject("refund");
            order.add("status", refund.get("from"));
            refund.addProperty("canceltime", CouponEndpoints.now());
            return error(200, "已取消退款");
        }
        if (r.param("refund_reason").isEmpty()) {
            return error(400, "请填写退款原因");
        }
        if (!refundable(order)) {
            return error(400, "该订单不能退款");
        }
        JsonObject refund = new JsonObject();
        refund.addProperty("reason", r.param("refund_reason"));
        refund.addProperty("content", r.param("refund_content"));
        refund.addProperty("createtime", CouponEndpoints.now());
        refund.add("from", order.get("status"));
        order.add("refund", refund);
        order.addProperty("status", 4);
        return error(200, "申请退款成功");
    }

    private static String statusstr(JsonObject order) {
        switch (order.get("status").getAsInt()) {
            case 0:
                return "待付款";
            case 1:
                return "待发货";
            case 2:
                return "待收货";
            case 3:
                return rated(order) ? "交易完成" : "待评价";
            case 4:
                return "待退款";
            default:
                return "已取消";
        }
    }

    /**
     * One page of the member's orders, newest first: those with the status asked for, or all but
     * the cancelled ones; the package orders only when from_package=1.
     */
    private static JsonObject list(StubServer.Request r) {
        List<JsonObject> shown = new ArrayList<>();
        for (JsonElement element : array(r.member, "orders")) {
            JsonObject order = element.getAsJsonObject();
            int status = order.get("status").getAsInt();
            if ((r.param("status").isEmpty() ? status >= 0 : r.param("status").equals(String.valueOf(status)))
                    && order.get("from_package").getAsInt() == (r.param("from_package").equals("1") ? 1 : 0)) {
                shown.add(order);
            }
        }
        shown.sort((a, b) -> Long.compare(b.get("createtime").getAsLong(), a.get("createtime").getAsLong()));
        return StubServer.pageAnswer(shown, r.param("page"), PAGESIZE, order -> {
            JsonObject item = new JsonObject();
            item.add("id", order.get("id"));
            item.add("ordersn", order.get("ordersn"));
            item.addProperty("status", order.get("status").getAsString());
            item.addProperty("statusstr", statusstr(order));
            item.add("price", order.get("price"));
            int count = 0;
            JsonArray goods = new JsonArray();
            for (JsonElement element : order.getAsJsonArray("goods")) {
                JsonObject line = element.getAsJsonObject();
                count += line.get("total").getAsInt();
                goods.add(goodsItem(line));
            }
            item.addProperty("goodscount", String.valueOf(count));
            item.add("goods", goods);
            return item;
        });
    }

    /** An order line as the list and the detail show it; the option's title is its unit. */
    private static JsonObject goodsItem(JsonObject line) {
        JsonObject item = new JsonObject();
        item.add("goodsid", line.get("goods_id"));
        item.add("thumb", line.get("thumb"));
        item.add("title", line.get("title"));
        item.add("unit", line.get("optiontitle"));
        item.add("price", line.get("price"));
        item.addProperty("total", line.get("total").getAsString());
        return item;
    }

    private static JsonObject detail(JsonObject order) {
        JsonObject item = new JsonObject();
        for (String field : new String[] {"id", "ordersn", "price", "goodsprice", "dispatchprice", "paytype", "dispatchtype",
                "status", "createtime"}) {
            item.addProperty(field, order.get(field).getAsString());
        }
        item.addProperty("iscomment", rated(order) ? "1" : "0");
        JsonArray goods = new JsonArray();
        for (JsonElement element : order.getAsJsonArray("goods")) {
            goods.add(goodsItem(element.getAsJsonObject()));
        }
        JsonObject answer = new JsonObject();
        answer.add("order", item);
        answer.add("goods", goods);
        answer.add("address", order.get("address"));
        return answer;
    }
}
