// Part of the stand-in for the app's backend (which can't be had): an HTTPS server with an in-memory store.
package backend;

import static backend.StubServer.array;
import static backend.StubServer.error;
import static backend.StubServer.on;
import static backend.StubServer.onMember;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.UUID;

/**
 * The stand-in backend's account endpoints (part of the stub server): SMS codes, login, register,
 * password reset and change, logout and the member centre.
 */
final class AccountEndpoints {
    private static final SecureRandom RANDOM = new SecureRandom();

    private AccountEndpoints() {
    }

    static void register(Store store) {
        on("POST", "Auth/send_sms", r -> sendSms(store, r.param("mobile")));
        on("POST", "Auth/login", r -> {
            JsonObject member = store.find("members", "mobile", r.param("mobile"));
            if (member == null || !member.get("password").getAsString().equals(r.param("password"))) {
                return error(400, "手机号或密码错误");
            }
            return login(store, member, r.param("Alias"));
        });
        on("POST", "Auth/login_by_mobile", r -> {
            JsonObject member = store.find("members", "mobile", r.param("mobile"));
            if (member == null) {
                return error(400, "该手机号尚未注册");
            }
            return takeCode(store, r.param("mobile"), r.param("code"))
                    ? login(store, member, r.param("Alias")) : error(400, "验证码错误");
        });
        on("POST", "Auth/reg", r -> {
            if (store.find("members", "mobile", r.param("mobile")) != null) {
                return error(400, "该手机号已注册");
            }
            if (r.param("password").length() < 6) {
                return error(400, "密码至少6位");
            }
            if (!takeCode(store, r.param("mobile"), r.param("code"))) {
                return error(400, "验证码错误");
            }
            JsonObject member = newMember(store, r.param("mobile"), r.param("password"));
            JsonObject answer = new JsonObject();
            answer.addProperty("user_id", Integer.parseInt(member.get("id").getAsString()));
            return answer;
        });
        on("POST", "Auth/reset_password", r -> {
            JsonObject member = store.find("members", "mobile", r.param("mobile"));
            if (member == null) {
                return error(400, "该手机号尚未注册");
            }
            if (!r.param("password").equals(r.param("password_confirm"))) {
                return error(400, "两次输入的密码不一致");
            }
            if (!takeCode(store, r.param("mobile"), r.param("code"))) {
                return error(400, "验证码错误");
            }
            member.addProperty("password", r.param("password"));
            return error(200, "重置密码成功");
        });
        onMember("POST", "Auth/change_password", r -> {
            if (!r.member.get("password").getAsString().equals(r.param("old_password"))) {
                return error(400, "原密码错误");
            }
            if (!r.param("new_password").equals(r.param("new_password_confirm"))) {
                return error(400, "两次输入的密码不一致");
            }
            r.member.addProperty("password", r.param("new_password"));
            return error(200, "修改密码成功");
        });
        onMember("POST", "Auth/logout", r -> {
            JsonArray sessions = r.member.getAsJsonArray("tokens");
            for (int i = sessions.size() - 1; i >= 0; i--) {
                if (sessions.get(i).getAsJsonObject().get("token").getAsString().equals(r.token)) {
                    sessions.remove(i);
                }
            }
            return error(200, "退出成功");
        });
        on("GET", "push/", r -> {
            // The push service's side of the JPush stand-in: the messages waiting for an alias.
            JsonObject queues = store.object("pushes");
            JsonObject answer = new JsonObject();
            answer.add("messages", queues.has(r.path.substring(5)) ? queues.remove(r.path.substring(5)) : new JsonArray());
            return answer;
        });
        onMember("GET", "Member", r -> memberCentre(store, r.member));
    }

    private static JsonObject sendSms(Store store, String mobile) {
        if (!mobile.matches("1\\d{10}")) {
            return error(400, "请输入正确的手机号");
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        if (!store.root.has("sms")) {
            store.root.add("sms", new JsonObject());
        }
        store.object("sms").addProperty(mobile, code);
        // The stand-in's text message: the code is printed, for the person at the keyboard.
        System.out.println("backend: SMS to " + mobile + ": your code is " + code);
        return error(200, "验证码已发送");
    }

    /** Whether the code is the one last sent to the mobile; a code is good once. */
    private static boolean takeCode(Store store, String mobile, String code) {
        if (!store.root.has("sms") || !store.object("sms").has(mobile)
                || !store.object("sms").get(mobile).getAsString().equals(code)) {
            return false;
        }
        store.object("sms").remove(mobile);
        return true;
    }

    /**
     * One phone per member: a login from a phone with another push alias ends the sessions of the
     * other phones, and each of them gets a push message about it.
     */
    private static JsonObject login(Store store, JsonObject member, String alias) {
        JsonArray sessions = member.getAsJsonArray("tokens");
        for (int i = sessions.size() - 1; i >= 0; i--) {
            String other = sessions.get(i).getAsJsonObject().get("alias").getAsString();
            if (!alias.isEmpty() && !other.isEmpty() && !other.equals(alias)) {
                sessions.remove(i);
                if (!store.object("pushes").has(other)) {
                    store.object("pushes").add(other, new JsonArray());
                }
                store.object("pushes").getAsJsonArray(other).add("你的账号在另一台手机登录");
            }
        }
        String token = UUID.randomUUID().toString();
        JsonObject session = new JsonObject();
        session.addProperty("token", token);
        session.addProperty("alias", alias);
        sessions.add(session);
        JsonObject answer = new JsonObject();
        answer.addProperty("user_id", Integer.parseInt(member.get("id").getAsString()));
        answer.addProperty("token", token);
        return answer;
    }

    private static JsonObject newMember(Store store, String mobile, String password) {
        int id = 0;
        for (JsonElement element : store.list("members")) {
            id = Math.max(id, Integer.parseInt(element.getAsJsonObject().get("id").getAsString()));
        }
        JsonObject member = new JsonObject();
        member.addProperty("id", String.valueOf(id + 1));
        member.addProperty("mobile", mobile);
        member.addProperty("username", mobile);
        member.addProperty("password", password);
        member.addProperty("credit", 0);
        member.addProperty("balance", "0.00");
        member.addProperty("level", store.list("levels").get(0).getAsJsonObject().get("levelname").getAsString());
        member.addProperty("avatar", "");
        for (String list : new String[] {"tokens", "cart", "coupons", "orders", "favorites", "addresses"}) {
            member.add(list, new JsonArray());
        }
        JsonObject checkin = new JsonObject();
        checkin.addProperty("last", "");
        checkin.addProperty("days", 0);
        member.add("checkin", checkin);
        store.list("members").add(member);
        return member;
    }

    private static JsonObject memberCentre(Store store, JsonObject member) {
        JsonObject info = new JsonObject();
        info.addProperty("credit1", String.valueOf(member.get("credit").getAsInt()));
        info.addProperty("credit2", member.get("balance").getAsString());
        info.addProperty("mobile", member.get("mobile").getAsString());
        info.addProperty("avatar", member.get("avatar").getAsString());
        JsonObject order = new JsonObject();
        for (String status : new String[] {"0", "1", "2", "4"}) {
            int count = 0;
            for (JsonElement element : array(member, "orders")) {
                // the me tab's order rows open the shop's orders; the package orders have their own row
                count += element.getAsJsonObject().get("status").getAsString().equals(status)
                        && element.getAsJsonObject().get("from_package").getAsInt() == 0 ? 1 : 0;
            }
            order.addProperty("status" + status, String.valueOf(count));
        }
        JsonObject level = new JsonObject();
        level.addProperty("levelname", member.get("level").getAsString());
        JsonObject counts = new JsonObject();
        counts.addProperty("cartcount", String.valueOf(Endpoints.cartCount(member)));
        int coupons = 0;
        for (JsonElement coupon : array(member, "coupons")) {
            // as the first tab of my coupons: unused and not expired
            coupons += CouponEndpoints.state(store, coupon.getAsJsonObject()).equals("0") ? 1 : 0;
        }
        counts.addProperty("couponcount", String.valueOf(coupons));
        counts.addProperty("favcount", String.valueOf(array(member, "favorites").size()));
        JsonObject answer = new JsonObject();
        answer.addProperty("hascoupon", coupons > 0 ? 1 : 0);
        answer.add("member", info);
        answer.add("order", order);
        answer.add("level", level);
        answer.add("counts", counts);
        return answer;
    }
}
