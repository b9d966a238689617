// Part of the stand-in for the app's backend (which can't be had): an HTTPS server with an in-memory store.
package backend;

import static backend.StubServer.error;
import static backend.StubServer.onMember;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.LocalDate;

/**
 * The stand-in backend's points endpoints (part of the stub server): the credits shop, the earn
 * page and guessing the price of new goods.
 */
final class PointsEndpoints {
    private PointsEndpoints() {
    }

    static void register(Store store) {
        onMember("GET", "CreditsShop", r -> creditsShop(store, r.member));
        onMember("GET", "Gifts", r -> earnPage(store, r.member));
        onMember("POST", "Gifts/guess_price", r -> guessPrice(store, r.member, r.param("id"), r.param("price")));
    }

    private static JsonObject creditsShop(Store store, JsonObject member) {
        JsonObject level = new JsonObject();
        level.addProperty("levelname", member.get("level").getAsString());
        JsonObject info = new JsonObject();
        info.add("avatar", member.get("avatar"));
        info.add("mobile", member.get("mobile"));
        info.addProperty("credit1", String.valueOf(member.get("credit").getAsInt()));
        JsonArray tickets = new JsonArray();
        JsonArray goods = new JsonArray();
        for (JsonElement gift : store.list("gifts")) {
            (gift.getAsJsonObject().get("type").getAsString().equals("ticket") ? tickets : goods).add(gift);
        }
        JsonObject answer = new JsonObject();
        answer.add("level", level);
        answer.add("member_info", info);
        answer.add("gifts_ticket", tickets);
        answer.add("gifts_goods", goods);
        return answer;
    }

    /** The points, the check-in state (as Gifts/checkin counts the days), the tasks and the goods to guess. */
    private static JsonObject earnPage(Store store, JsonObject member) {
        JsonObject state = member.getAsJsonObject("checkin");
        String last = state.get("last").getAsString();
        boolean checkedIn = LocalDate.now().toString().equals(last);
        int days = checkedIn || LocalDate.now().minusDays(1).toString().equals(last) ? state.get("days").getAsInt() : 0;
        int day = checkedIn ? days : days + 1;
        JsonArray credits = store.list("checkin_credits");
        JsonArray guesses = new JsonArray();
        for (JsonElement element : store.object("guess_price").getAsJsonArray("goods")) {
            JsonObject goods = store.find("goods", "id", element.getAsJsonObject().get("goods_id").getAsString());
            JsonObject guess = new JsonObject();
            guess.add("id", goods.get("id"));
            guess.add("thumb", goods.get("thumb"));
            guesses.add(guess);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("member_credit", String.valueOf(member.get("credit").getAsInt()));
        answer.addProperty("is_checkin", checkedIn ? 1 : 0);
        answer.addProperty("days", days);
        answer.addProperty("today_credit", credits.get(Math.min(day, credits.size()) - 1).getAsInt());
        answer.addProperty("tomorrow_credit", credits.get(Math.min(day + 1, credits.size()) - 1).getAsInt());
        answer.add("box", store.list("tasks"));
        answer.add("guess_new", guesses);
        return answer;
    }

    /**
     * A guess at a goods' price: each member has the store's number of tries per goods; the right
     * price wins the goods' points once.
     */
    private static JsonObject guessPrice(Store store, JsonObject member, String id, String price) {
        JsonObject game = store.object("guess_price");
        JsonObject prize = null;
        for (JsonElement element : game.getAsJsonArray("goods")) {
            if (element.getAsJsonObject().get("goods_id").getAsString().equals(id)) {
                prize = element.getAsJsonObject();
            }
        }
        if (prize == null) {
            return error(404, "没有这个猜价商品");
        }
        if (!member.has("guesses")) {
            member.add("guesses", new JsonArray());
        }
        JsonObject guesses = Store.find(member.getAsJsonArray("guesses"), "id", id);
        if (guesses == null) {
            guesses = new JsonObject();
            guesses.addProperty("id", id);
            guesses.addProperty("tries", 0);
            guesses.addProperty("won", false);
            member.getAsJsonArray("guesses").add(guesses);
        }
        if (guesses.get("won").getAsBoolean()) {
            return error(501, "你已经猜中过这个新品了");
        }
        int left = game.get("tries").getAsInt() - guesses.get("tries").getAsInt();
        if (left <= 0) {
            return error(501, "猜价机会已用完");
        }
        guesses.addProperty("tries", guesses.get("tries").getAsInt() + 1);
        BigDecimal real = new BigDecimal(store.find("goods", "id", id).get("marketprice").getAsString());
        int compared = new BigDecimal(price).compareTo(real);
        if (compared != 0) {
            JsonObject result = new JsonObject();
            result.addProperty("state", compared);
            result.addProperty("countdown", left - 1);
            JsonObject answer = error(501, compared < 0 ? "猜低了" : "猜高了");
            answer.add("result", result);
            return answer;
        }
        guesses.addProperty("won", true);
        int credit = prize.get("credit").getAsInt();
        member.addProperty("credit", member.get("credit").getAsInt() + credit);
        if (!member.has("logs")) {
            member.add("logs", new JsonArray());
        }
        JsonObject log = new JsonObject();
        log.addProperty("type", "credit1");
        log.addProperty("num", String.valueOf(credit));
        log.addProperty("remark", "猜价奖励");
        log.addProperty("createtime", System.currentTimeMillis() / 1000);
        member.getAsJsonArray("logs").add(log);
        JsonObject answer = new JsonObject();
        answer.addProperty("status", 200);
        answer.addProperty("credit1", credit);
        answer.addProperty("credit2", 0);
        answer.addProperty("goodsprice", real.doubleValue());
        return answer;
    }
}
