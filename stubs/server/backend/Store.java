// Part of the stand-in for the app's backend (which can't be had): an HTTPS server with an in-memory store.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.FileInputStream;
import java.io.InputStream;

/**
 * The stand-in backend's in-memory store (part of the stub server), seeded from one JSON data
 * file. Callers hold its lock while they read or change it.
 */
public final class Store {
    private final String file;
    public JsonObject root;

    Store(String file) throws Exception {
        this.file = file;
        reset();
    }

    /** Seeds the store again from its data file. */
    public synchronized void reset() throws Exception {
        try (InputStream in = new FileInputStream(file)) {
            root = StubServer.parseJson(in).getAsJsonObject();
        }
    }

    public JsonObject object(String name) {
        return root.getAsJsonObject(name);
    }

    public JsonArray list(String name) {
        return root.getAsJsonArray(name);
    }

    /** The element of list {@code name} whose {@code key} is {@code value}, or null. */
    public JsonObject find(String name, String key, String value) {
        return find(list(name), key, value);
    }

    /** The element of {@code list} whose {@code key} is {@code value}, or null. */
    static JsonObject find(JsonArray list, String key, String value) {
        for (JsonElement element : list) {
            JsonObject item = element.getAsJsonObject();
            if (item.has(key) && item.get(key).getAsString().equals(value)) {
                return item;
            }
        }
        return null;
    }

    /**
     * The member the User-ID and Authorization headers name, if the token is one of its sessions
     * ({token, alias}: the push alias of the phone it was given to).
     */
    JsonObject member(String userId, String token) {
        if (userId == null || token == null || token.isEmpty()) {
            return null;
        }
        JsonObject member = find("members", "id", userId);
        if (member != null) {
            for (JsonElement session : StubServer.array(member, "tokens")) {
                if (session.getAsJsonObject().get("token").getAsString().equals(token)) {
                    return member;
                }
            }
        }
        return null;
    }
}
