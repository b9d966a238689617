// Part of the stand-in for the app's backend (which can't be had): an HTTPS server with an in-memory store.
package backend;

import static backend.OrderEndpoints.money;
import static backend.StubServer.array;
import static backend.StubServer.error;
import static backend.StubServer.onMember;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The stand-in backend's member endpoints (part of the stub server): recharging the balance by
 * WeChat (whose stand-in never pays) or by a prepaid card, the balance and points logs, and the
 * member's favourites and viewing history.
 */
final class MemberEndpoints {
    static final int PAGESIZE = 4;

    private MemberEndpoints() {
    }

    static void register(Store store) {
        onMember("GET", "Member/recharge", r -> {
            // The member's points can take off the amount, each worth the shop's credittomoney.
            int credit = r.member.get("credit").getAsInt();
            double rate = store.object("saleset").get("credittomoney").getAsDouble();
            JsonObject answer = new JsonObject();
            answer.addProperty("credit", String.valueOf(credit));
            answer.addProperty("deductcredit", String.valueOf(credit));
            answer.addProperty("deductmoney", Double.parseDouble(money(credit * rate)));
            answer.addProperty("deduct_credittomoney", rate);
            return answer;
        });
        onMember("GET", "Member/gift_query", r -> {
            if (!r.param("money").matches("\\d+(\\.\\d*)?")) {
                return error(400, "请输入正确的金额");
            }
            // The gifts of the highest tier that the amount reaches.
            JsonObject gift = null;
            for (JsonElement tier : store.list("recharge_gifts")) {
                double reached = tier.getAsJsonObject().get("money").getAsDouble();
                if (reached <= Double.parseDouble(r.param("money")) && (gift == null || reached > gift.get("money").getAsDouble())) {
                    gift = tier.getAsJsonObject();
                }
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("gift_birthday_price", gift == null ? "0.00" : gift.get("birthday").getAsString());
            answer.addProperty("gift_coupon_price", gift == null ? "0.00" : gift.get("coupon").getAsString());
            return answer;
        });
        onMember("POST", "Member/recharge", r -> {
            double amount = r.param("money").matches("\\d+(\\.\\d*)?") ? Double.parseDouble(r.param("money")) : 0;
            int credits = r.param("deduct").equals("1") ? Integer.parseInt(r.param("deduct_credit")) : 0;
            if (amount <= 0) {
                return error(400, "请输入正确的金额");
            }
            if (credits < 0 || credits > r.member.get("credit").getAsInt()
                    || credits * store.object("saleset").get("credittomoney").getAsDouble() > amount) {
                return error(400, "露珠抵扣有误");
            }
            // The recharge waits for WeChat's payment; the balance changes only when it is paid.
            JsonObject recharge = new JsonObject();
            recharge.addProperty("money", money(amount));
            recharge.addProperty("deduct_credit", credits);
            recharge.addProperty("createtime", System.currentTimeMillis() / 1000);
            if (!r.member.has("recharges")) {
                r.member.add("recharges", new JsonArray());
            }
            r.member.getAsJsonArray("recharges").add(recharge);
            return OrderEndpoints.weChatPrepay(recharge);
        });
        onMember("POST", "Member/recharge_card", r -> {
            JsonObject card = store.find("cards", "card_sn", r.param("card_sn"));
            if (card == null || !card.get("card_pwd").getAsString().equals(r.param("card_pwd"))) {
                return error(400, "卡号或卡密错误");
            }
            if (!card.get("used_by").getAsString().isEmpty()) {
                return error(400, "该充值卡已被使用");
            }
            card.addProperty("used_by", r.member.get("id").getAsString());
            double amount = card.get("money").getAsDouble();
            r.member.addProperty("balance", money(r.member.get("balance").getAsDouble() + amount));
            OrderEndpoints.log(r.member, "credit2", money(amount), "充值卡充值");
            r.member.getAsJsonArray("logs").get(r.member.getAsJsonArray("logs").size() - 1).getAsJsonObject().addProperty("recharge", "card");
            JsonObject answer = new JsonObject();
            answer.addProperty("money", money(amount));
            answer.add("current_credit2", r.member.get("balance"));
            return answer;
        });
        onMember("GET", "Member/recharge_logs", r -> {
            List<JsonObject> shown = new ArrayList<>();
            double sum = 0;
            for (JsonElement element : array(r.member, "logs")) {
                JsonObject log = element.getAsJsonObject();
                if (log.has("recharge")) {
                    JsonObject item = new JsonObject();
                    item.add("title", log.get("remark"));
                    item.add("money", log.get("num"));
                    item.addProperty("createtime", time(log));
                    shown.add(0, item);
                    sum += log.get("num").getAsDouble();
                }
            }
            JsonObject answer = page(shown, r.param("page"));
            answer.addProperty("recharge_count", money(sum));
            return answer;
        });
        onMember("GET", "Member/logs", r -> {
            // The balance's log lists what was spent, the points' log every change, newest first.
            List<JsonObject> shown = new ArrayList<>();
            double spent = 0;
            for (JsonElement element : array(r.member, "logs")) {
                JsonObject log = element.getAsJsonObject();
                if (log.get("type").getAsString().equals(r.param("type"))
                        && (r.param("type").equals("credit1") || log.get("num").getAsDouble() < 0)) {
                    JsonObject item = new JsonObject();
                    item.add("remark", log.get("remark"));
                    item.add("num", log.get("num"));
                    item.addProperty("createtime", time(log));
                    shown.add(0, item);
                    spent -= log.get("num").getAsDouble();
                }
            }
            JsonObject answer = page(shown, r.param("page"));
            if (r.param("type").equals("credit2")) {
                answer.addProperty("consumption_amount", money(spent));
            }
            return answer;
        });
        onMember("GET", "Shop/favorite", r -> {
            List<JsonObject> shown = new ArrayList<>();
            for (JsonElement id : array(r.member, "favorites")) {
                shown.add(0, goodsRow(store, id.getAsString()));
            }
            return page(shown, r.param("page"));
        });
        onMember("DELETE", "Shop/favorite/", r -> remove(r.member, "favorites", r.path));
        onMember("GET", "Shop/history", r -> {
            List<JsonObject> shown = new ArrayList<>();
            for (JsonElement entry : array(r.member, "history")) {
                shown.add(goodsRow(store, entry.getAsJsonObject().get("goods_id").getAsString()));
            }
            return page(shown, r.param("page"));
        });
        onMember("DELETE", "Shop/history/", r -> remove(r.member, "history", r.path));
    }

    private static String time(JsonObject log) {
        return Endpoints.TIME.format(LocalDateTime.ofInstant(Instant.ofEpochSecond(log.get("createtime").getAsLong()), ZoneId.systemDefault()));
    }

    /** One page of the list with the list's total and the page size. */
    private static JsonObject page(List<JsonObject> all, String page) {
        return StubServer.pageAnswer(all, page, PAGESIZE, item -> item);
    }

    /** A favourite or history row: the goods under its own id. */
    private static JsonObject goodsRow(Store store, String goodsId) {
        JsonObject goods = store.find("goods", "id", goodsId);
        JsonObject row = new JsonObject();
        row.addProperty("id", goodsId);
        row.addProperty("goodsid", goodsId);
        for (String field : new String[] {"thumb", "title", "marketprice", "productprice"}) {
            row.add(field, goods.get(field));
        }
        return row;
    }

    /** Removes the goods that the path names after "ids/" ("2,5") from the list, or all if none. */
    private static JsonObject remove(JsonObject member, String name, String path) {
        String ids = path.replaceFirst("^Shop/\\w+/ids/?", "");
        JsonArray list = array(member, name);
        int before = list.size();
        for (int i = list.size() - 1; i >= 0; i--) {
            JsonElement entry = list.get(i);
            String goodsId = entry.isJsonObject() ? entry.getAsJsonObject().get("goods_id").getAsString() : entry.getAsString();
            if (ids.isEmpty() || Arrays.asList(ids.split(",")).contains(goodsId)) {
                list.remove(i);
            }
        }
        return list.size() < before || ids.isEmpty() ? error(200, "删除成功") : error(404, "记录不存在");
    }
}
