// Part of the stand-in for the app's backend (which can't be had): an HTTPS server with an in-memory store.
package backend;

import static backend.StubServer.array;
import static backend.StubServer.error;
import static backend.StubServer.on;
import static backend.StubServer.onMember;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The stand-in backend's address book (part of the stub server): each member's addresses, of
 * which exactly one is the default while there are any, and the province / city / area tree.
 */
final class AddressEndpoints {
    private static final String[] FIELDS = {"realname", "mobile", "province", "city", "area", "address", "gender", "type"};

    private AddressEndpoints() {
    }

    static void register(Store store) {
        on("GET", "Util/areas", r -> store.list("areas"));
        onMember("GET", "Shop/address", r -> array(r.member, "addresses"));
        onMember("GET", "Shop/address_detail", r -> {
            JsonObject address = find(r.member, r.param("id"));
            if (address == null) {
                return error(404, "地址不存在");
            }
            JsonObject member = new JsonObject();
            member.addProperty("mobile", r.member.get("mobile").getAsString());
            member.addProperty("avatar", r.member.get("avatar").getAsString());
            member.addProperty("credit1", String.valueOf(r.member.get("credit").getAsInt()));
            member.addProperty("credit2", r.member.get("balance").getAsString());
            JsonObject answer = new JsonObject();
            answer.add("member", member);
            answer.add("address", address);
            return answer;
        });
        onMember("POST", "Shop/address", r -> {
            for (String field : new String[] {"realname", "mobile", "province", "address"}) {
                if (r.param(field).trim().isEmpty()) {
                    return error(400, "请填写完整的收货地址");
                }
            }
            if (!r.param("mobile").matches("1\\d{10}")) {
                return error(400, "请填写正确的手机号");
            }
            JsonObject address = r.param("id").isEmpty() ? null : find(r.member, r.param("id"));
            if (!r.param("id").isEmpty() && address == null) {
                return error(404, "地址不存在");
            }
            if (address == null) {
                address = new JsonObject();
                address.addProperty("id", String.valueOf(nextId(store)));
                address.addProperty("isdefault", "0");
                r.member.getAsJsonArray("addresses").add(address);
            }
            for (String field : FIELDS) {
                address.addProperty(field, r.param(field));
            }
            if (r.param("isdefault").equals("1")) {
                setDefault(r.member, address);
            }
            keepOneDefault(r.member);
            return address;
        });
        onMember("POST", "Shop/address_set_default", r -> {
            JsonObject address = find(r.member, r.param("id"));
            if (address == null) {
                return error(404, "地址不存在");
            }
            setDefault(r.member, address);
            return error(200, "设置成功");
        });
        onMember("DELETE", "Shop/address/id/", r -> {
            JsonObject address = find(r.member, r.path.substring("Shop/address/id/".length()));
            if (address == null) {
                return error(404, "地址不存在");
            }
            r.member.getAsJsonArray("addresses").remove(address);
            if (!address.get("isdefault").getAsString().equals("1") || !keepOneDefault(r.member)) {
                return error(200, "删除成功");
            }
            // The default was deleted: the reply names the address that took its place.
            JsonObject answer = new JsonObject();
            answer.addProperty("defaultid", find(r.member, null).get("id").getAsString());
            return answer;
        });
    }

    /** The member's address with that id, or with id null the default address; else null. */
    private static JsonObject find(JsonObject member, String id) {
        for (JsonElement element : array(member, "addresses")) {
            JsonObject address = element.getAsJsonObject();
            if (id == null ? address.get("isdefault").getAsString().equals("1") : address.get("id").getAsString().equals(id)) {
                return address;
            }
        }
        return null;
    }

    private static void setDefault(JsonObject member, JsonObject chosen) {
        for (JsonElement element : array(member, "addresses")) {
            element.getAsJsonObject().addProperty("isdefault", element == chosen ? "1" : "0");
        }
    }

    /** Makes the first address the default when none is; returns whether it did. */
    private static boolean keepOneDefault(JsonObject member) {
        JsonArray addresses = array(member, "addresses");
        if (addresses.size() == 0 || find(member, null) != null) {
            return false;
        }
        setDefault(member, addresses.get(0).getAsJsonObject());
        return true;
    }

    /** Address ids are unique over all members. */
    private static int nextId(Store store) {
        int id = 0;
        for (JsonElement member : store.list("members")) {
            for (JsonElement address : array(member.getAsJsonObject(), "addresses")) {
                id = Math.max(id, Integer.parseInt(address.getAsJsonObject().get("id").getAsString()));
            }
        }
        return id + 1;
    }
}
