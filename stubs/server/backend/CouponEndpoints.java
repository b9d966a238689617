// Part of the stand-in for the app's backend (which can't be had): an HTTPS server with an in-memory store.
package backend;

import static backend.StubServer.array;
import static backend.StubServer.error;
import static backend.StubServer.onMember;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * The stand-in backend's coupon endpoints (part of the stub server): the member's coupons by
 * state, the coupons that can be had for points, and exchanging points for one.
 */
final class CouponEndpoints {
    static final int PAGESIZE = 10;

    private CouponEndpoints() {
    }

    static void register(Store store) {
        onMember("GET", "Member/my_coupons", r -> myCoupons(store, r));
        onMember("GET", "Member/my_coupon_detail", r -> myCouponDetail(store, r.member, r.param("id")));
        onMember("GET", "Member/coupon", r -> {
            List<JsonObject> claimable = new ArrayList<>();
            for (JsonElement element : store.list("coupons")) {
                if (claimable(element.getAsJsonObject())) {
                    claimable.add(kindItem(element.getAsJsonObject()));
                }
            }
            return page(claimable, r.param("page"));
        });
        onMember("GET", "Member/coupon_detail", r -> {
            JsonObject kind = store.find("coupons", "id", r.param("id"));
            if (kind == null) {
                return error(404, "优惠券不存在");
            }
            JsonObject coupon = kindItem(kind);
            coupon.add("credit", kind.get("credit"));
            coupon.add("desc", kind.get("description"));
            JsonObject answer = new JsonObject();
            answer.add("coupon", coupon);
            answer.addProperty("credit1", String.valueOf(r.member.get("credit").getAsInt()));
            return answer;
        });
        onMember("POST", "Member/coupon_pay", r -> couponPay(store, r.member, r.param("id")));
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** "1" used (an order holds it), "2" expired (its time is over), else "0" unused. */
    static String state(Store store, JsonObject owned) {
        return state(owned, item(store, owned).get("timeend").getAsLong());
    }

    private static String state(JsonObject owned, long timeend) {
        if (!owned.get("orderid").getAsString().isEmpty()) {
            return "1";
        }
        return timeend < now() ? "2" : "0";
    }

    /** A kind's or a member's coupon's field, or the given value where the store holds none. */
    private static String field(JsonObject from, String name, String otherwise) {
        return from.has(name) ? from.get(name).getAsString() : otherwise;
    }

    private static boolean claimable(JsonObject kind) {
        return kind.get("credit").getAsInt() > 0 && kind.get("timeend").getAsLong() >= now();
    }

    /** A kind as the claimable list shows it; backmoney is the discount for a discount coupon. */
    private static JsonObject kindItem(JsonObject kind) {
        boolean money = kind.get("type").getAsString().equals("money");
        JsonObject item = new JsonObject();
        item.add("id", kind.get("id"));
        item.addProperty("backtype", money ? "0" : "1");
        item.add("backmoney", kind.get(money ? "backmoney" : "discount"));
        item.add("enough", kind.get("enough"));
        item.addProperty("timelimit", field(kind, "timelimit", "1"));
        item.addProperty("timedays", field(kind, "timedays", "0"));
        item.addProperty("timestart", kind.get("timestart").getAsString());
        item.addProperty("timeend", kind.get("timeend").getAsString());
        return item;
    }

    /**
     * A member's coupon as its list shows it: the kind's value, limit and dates under its own id;
     * a kind valid some days after it is got runs from the time the member got it.
     */
    static JsonObject item(Store store, JsonObject owned) {
        JsonObject kind = store.find("coupons", "id", owned.get("couponid").getAsString());
        JsonObject item = kindItem(kind);
        item.add("id", owned.get("id"));
        item.addProperty("gettype", field(owned, "gettype", "0"));
        BigDecimal enough = kind.get("enough").getAsBigDecimal();
        item.addProperty("limitstr", enough.signum() > 0 ? "订单满" + enough.stripTrailingZeros().toPlainString() + "元使用" : "无金额门槛");
        long days = Long.parseLong(item.get("timedays").getAsString());
        if (item.get("timelimit").getAsString().equals("0") && days > 0) {
            item.addProperty("timestart", owned.get("gettime").getAsString());
            item.addProperty("timeend", String.valueOf(owned.get("gettime").getAsLong() + days * 86400));
        }
        item.addProperty("isnew", state(owned, item.get("timeend").getAsLong()).equals("0")
                && owned.get("gettime").getAsLong() > now() - 86400 ? 1 : 0);
        return item;
    }

    /** One page of the list, or a status body when the page is empty. */
    private static JsonObject page(List<JsonObject> all, String page) {
        List<JsonObject> shown = StubServer.page(all, page, PAGESIZE);
        if (shown.isEmpty()) {
            return error(404, "没有更多数据");
        }
        JsonArray list = new JsonArray();
        for (JsonObject item : shown) {
            list.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.add("list", list);
        answer.addProperty("pagesize", PAGESIZE);
        return answer;
    }

    /** The member's coupons in the state that the used and past flags ask for, last got first. */
    private static JsonObject myCoupons(Store store, StubServer.Request r) {
        List<JsonObject> shown = new ArrayList<>();
        for (JsonElement element : array(r.member, "coupons")) {
            String state = state(store, element.getAsJsonObject());
            if ((r.params.containsKey("used") && r.param("used").equals("1") != state.equals("1"))
                    || (r.params.containsKey("past") && r.param("past").equals("1") != state.equals("2"))) {
                continue;
            }
            shown.add(0, item(store, element.getAsJsonObject()));
        }
        return page(shown, r.param("page"));
    }

    /** One of the member's coupons with its kind's description, and how many of it in that state. */
    private static JsonObject myCouponDetail(Store store, JsonObject member, String id) {
        JsonObject owned = Store.find(array(member, "coupons"), "id", id);
        if (owned == null) {
            return error(404, "优惠券不存在");
        }
        JsonObject kind = store.find("coupons", "id", owned.get("couponid").getAsString());
        int num = 0;
        for (JsonElement element : array(member, "coupons")) {
            JsonObject other = element.getAsJsonObject();
            num += other.get("couponid").equals(owned.get("couponid")) && state(store, other).equals(state(store, owned)) ? 1 : 0;
        }
        JsonObject coupon = item(store, owned);
        coupon.add("desc", kind.get("description"));
        coupon.add("credit", kind.get("credit"));
        JsonObject answer = new JsonObject();
        answer.add("coupon", coupon);
        answer.addProperty("num", num);
        answer.addProperty("canuse", state(store, owned).equals("0"));
        return answer;
    }

    /** Takes the kind's points from the member, logs them and gives the member the coupon. */
    private static JsonObject couponPay(Store store, JsonObject member, String id) {
        JsonObject kind = store.find("coupons", "id", id);
        if (kind == null || !claimable(kind)) {
            return error(400, "该优惠券不能兑换");
        }
        int credit = kind.get("credit").getAsInt();
        if (member.get("credit").getAsInt() < credit) {
            return error(400, "露珠不足，无法兑换");
        }
        member.addProperty("credit", member.get("credit").getAsInt() - credit);
        JsonObject log = new JsonObject();
        log.addProperty("type", "credit1");
        log.addProperty("num", String.valueOf(-credit));
        log.addProperty("remark", "兑换优惠券:" + kind.get("name").getAsString());
        log.addProperty("createtime", now());
        member.getAsJsonArray("logs").add(log);
        int next = 0;
        for (JsonElement element : array(member, "coupons")) {
            next = Math.max(next, element.getAsJsonObject().get("id").getAsInt());
        }
        JsonObject owned = new JsonObject();
        owned.addProperty("id", String.valueOf(next + 1));
        owned.addProperty("couponid", id);
        owned.addProperty("gettime", now());
        owned.addProperty("orderid", "");
        member.getAsJsonArray("coupons").add(owned);
        JsonObject answer = new JsonObject();
        answer.addProperty("status", 200);
        return answer;
    }
}
