// Part of the stand-in for the app's backend (which can't be had): an HTTPS server with an in-memory store.
package backend;

import static backend.StubServer.array;
import static backend.StubServer.error;
import static backend.StubServer.on;
import static backend.StubServer.onMember;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** The stand-in backend's endpoints (part of the stub server), each working on the store. */
final class Endpoints {
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private Endpoints() {
    }

    static void register(Store store) {
        on("GET", "Util/h5init", r -> store.object("h5"));
        on("GET", "h5/", r -> {
            JsonObject page = store.object("pages").getAsJsonObject(r.path.substring(3));
            return page == null ? null : new StubServer.Page("<html><head><title>"
                    + page.get("title").getAsString() + "</title></head><body><h3>"
                    + page.get("title").getAsString() + "</h3><p>" + page.get("body").getAsString()
                    + "</p></body></html>");
        });
        on("GET", "img/", r -> placeholderImage(r.path));
        on("GET", "Util/version_checking", r -> versionChecking(store, r.param("cur_version")));
        on("GET", "Util/download/", r -> new byte[store.object("version").get("apk_size").getAsInt()]);
        onMember("GET", "Shop/cart_goods_count", r -> {
            JsonObject answer = new JsonObject();
            answer.addProperty("cartcount", String.valueOf(cartCount(r.member)));
            return answer;
        });
        on("GET", "Home", r -> home(store));
        onMember("GET", "Util/invite", r -> store.object("invite"));
        onMember("POST", "Gifts/checkin", r -> checkin(store, r.member));
        AccountEndpoints.register(store);
        CouponEndpoints.register(store);
        OrderListEndpoints.register(store);
        OrderEndpoints.register(store);
        AddressEndpoints.register(store);
        PointsEndpoints.register(store);
        KnowledgeEndpoints.register(store);
        DishesEndpoints.register(store);
        GoodsListEndpoints.register(store);
        MemberEndpoints.register(store);
        PackageEndpoints.register(store);
        GoodsDetailEndpoints.register(store);
    }

    /** A solid square PNG whose colour follows the image's name (a placeholder, not art). */
    private static byte[] placeholderImage(String name) throws Exception {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = new Color(0x40 + (name.hashCode() & 0x7f), 0x40 + ((name.hashCode() >> 8) & 0x7f),
                0x40 + ((name.hashCode() >> 16) & 0x7f)).getRGB();
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    private static JsonObject versionChecking(Store store, String current) {
        if (!current.matches("\\d+(\\.\\d+)*")) {
            return error(400, "版本号有误");
        }
        JsonObject version = store.object("version");
        String latest = version.get("latest_version").getAsString();
        JsonObject body = new JsonObject();
        body.addProperty("version_compare_result", compareVersions(current, latest));
        body.addProperty("latest_version", latest);
        body.addProperty("latest_version_message", version.get("message").getAsString());
        body.addProperty("is_must_update", version.get("is_must_update").getAsInt());
        body.addProperty("download_url", "https://api.shop.example/Util/download/" + latest);
        JsonObject answer = new JsonObject();
        answer.addProperty("status", 200);
        answer.add("body", body);
        return answer;
    }

    static int cartCount(JsonObject member) {
        int count = 0;
        for (JsonElement line : array(member, "cart")) {
            count += line.getAsJsonObject().get("total").getAsInt();
        }
        return count;
    }

    /** A goods entry as the lists show it: id, thumb, title, marketprice, total, isnew, hasGone. */
    static JsonObject goodsItem(Store store, String id) {
        JsonObject goods = store.find("goods", "id", id);
        JsonObject item = new JsonObject();
        for (String field : new String[] {"id", "thumb", "title", "marketprice", "total", "isnew"}) {
            item.add(field, goods.get(field));
        }
        item.addProperty("hasGone", goods.get("total").getAsInt() <= 0);
        return item;
    }

    private static JsonObject home(Store store) {
        JsonObject home = store.object("home");
        JsonObject answer = new JsonObject();
        for (String section : new String[] {"advs", "adv_first", "notice", "magic_square", "adv_second", "adv_third"}) {
            answer.add(section, home.get(section));
        }
        JsonArray specials = new JsonArray();
        for (JsonElement element : array(home, "specials")) {
            JsonObject special = element.getAsJsonObject();
            JsonObject out = new JsonObject();
            out.add("id", special.get("id"));
            out.add("cover", special.get("cover"));
            JsonArray goods = new JsonArray();
            for (JsonElement id : array(special, "goods")) {
                goods.add(goodsItem(store, id.getAsString()));
            }
            out.add("list", goods);
            specials.add(out);
        }
        answer.add("specials", specials);
        JsonArray recommended = new JsonArray();
        for (JsonElement element : store.list("goods")) {
            JsonObject goods = element.getAsJsonObject();
            if (goods.has("recommand") && goods.get("recommand").getAsBoolean()) {
                recommended.add(goodsItem(store, goods.get("id").getAsString()));
            }
        }
        answer.add("goods_recommand", recommended);
        answer.add("goods_vip", new JsonArray());
        answer.add("dishes", new JsonArray());
        answer.add("limit_time_purchase", limitTimePurchase(array(home, "limit_sessions"), LocalDateTime.now()));
        return answer;
    }

    /**
     * The flash sale sessions recur daily ("HH:mm" start and end): cur is the session running now
     * or else the next to start, next the one that starts after it.
     */
    static JsonObject limitTimePurchase(JsonArray sessions, LocalDateTime now) {
        List<LocalDateTime[]> slots = new ArrayList<>();
        List<JsonElement> covers = new ArrayList<>();
        for (int day = -1; day <= 1; day++) {
            for (JsonElement element : sessions) {
                JsonObject session = element.getAsJsonObject();
                LocalDateTime start = now.toLocalDate().plusDays(day).atTime(LocalTime.parse(session.get("start").getAsString()));
                LocalDateTime end = start.toLocalDate().atTime(LocalTime.parse(session.get("end").getAsString()));
                if (!end.isAfter(start)) {
                    end = end.plusDays(1);
                }
                if (end.isAfter(now)) {
                    slots.add(new LocalDateTime[] {start, end});
                    covers.add(session.get("cover"));
                }
            }
        }
        JsonObject answer = new JsonObject();
        for (int i = 0; i < 2; i++) {
            JsonObject slot = null;
            LocalDateTime[] first = null;
            for (LocalDateTime[] candidate : slots) {
                if (first == null || candidate[0].isBefore(first[0])) {
                    first = candidate;
                }
            }
            if (first != null) {
                slot = new JsonObject();
                slot.addProperty("start_at", TIME.format(first[0]));
                slot.addProperty("end_at", TIME.format(first[1]));
                slot.add("cover", covers.remove(slots.indexOf(first)));
                slots.remove(first);
            }
            answer.add(i == 0 ? "cur" : "next", slot);
        }
        return answer;
    }

    /** Daily check-in: once a day; consecutive days climb the store's credit table. */
    static JsonObject checkin(Store store, JsonObject member) {
        String today = LocalDate.now().toString();
        JsonObject state = member.getAsJsonObject("checkin");
        if (today.equals(state.get("last").getAsString())) {
            return error(400, "今天已经签到过了");
        }
        boolean consecutive = LocalDate.now().minusDays(1).toString().equals(state.get("last").getAsString());
        int days = consecutive ? state.get("days").getAsInt() + 1 : 1;
        JsonArray credits = store.list("checkin_credits");
        int todayCredit = credits.get(Math.min(days, credits.size()) - 1).getAsInt();
        int tomorrowCredit = credits.get(Math.min(days + 1, credits.size()) - 1).getAsInt();
        state.addProperty("last", today);
        state.addProperty("days", days);
        member.addProperty("credit", member.get("credit").getAsInt() + todayCredit);
        OrderEndpoints.log(member, "credit1", String.valueOf(todayCredit), "签到");
        JsonObject answer = new JsonObject();
        answer.addProperty("member_credit", String.valueOf(member.get("credit").getAsInt()));
        answer.addProperty("days", days);
        answer.addProperty("today_credit", todayCredit);
        answer.addProperty("tomorrow_credit", tomorrowCredit);
        return answer;
    }
}
