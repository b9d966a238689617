/*
 * Wraps one shared Gson instance to parse a JSON string into an object, or each element of an
 * org.json JSONArray into a list.
 */
package com.elverix.qushan.util;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * json解析工具类
 */
public class GsonUtil {
    private static Gson gson = new Gson();

    /**
     * json字符串转为对象
     */
    public static <T> T stringToClass(Class<T> cls, String json) {
        // Gson returns null for a null or empty string and throws JsonSyntaxException on malformed
        // JSON.
        return gson.fromJson(json, cls);
    }

    /**
     * json数组转为对象列表
     */
    public static <T> ArrayList<T> ArrayToList(Class<T> cls, JSONArray array) {
        ArrayList<T> list = new ArrayList<T>();
        for (int i = 0; i < array.length(); i++) {
            try {
                // Each element is turned back into text and parsed again. An element that get
                // cannot read is logged and skipped, so the list can be shorter than the array,
                // but a malformed element throws out of the loop because only JSONException is
                // caught.
                list.add(gson.fromJson(array.get(i).toString(), cls));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }
}
