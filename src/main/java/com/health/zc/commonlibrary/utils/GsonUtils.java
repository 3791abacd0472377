/*
 * Parses reply text into Gson trees and turns members into beans or lists. getKeyValue turns a
 * missing member or a null object into JsonNull, so the helpers built on it never see null:
 * getJsonObject then gives null, getJsonArray an empty array and toList an empty list.
 */
package com.health.zc.commonlibrary.utils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/** Gson helpers for the server's replies. */
public class GsonUtils {
    private static final Gson GSON = new Gson();

    public static JsonObject getRootJsonObject(String json) {
        // Throws IllegalStateException when the root is not an object, and JsonSyntaxException
        // when the text is not JSON.
        return JsonParser.parseString(json).getAsJsonObject();
    }

    public static JsonArray getRootJsonArray(String json) {
        return JsonParser.parseString(json).getAsJsonArray();
    }

    /** the member's value, or JsonNull when it is missing */
    public static JsonElement getKeyValue(JsonObject jsonObject, String key) {
        JsonElement element = jsonObject == null ? null : jsonObject.get(key);
        return element == null ? JsonNull.INSTANCE : element;
    }

    public static JsonObject getJsonObject(JsonObject jsonObject, String key) {
        JsonElement element = getKeyValue(jsonObject, key);
        return element.isJsonObject() ? element.getAsJsonObject() : null;
    }

    public static JsonArray getJsonArray(JsonObject jsonObject, String key) {
        JsonElement element = getKeyValue(jsonObject, key);
        // A member that is present but not an array, such as a string, also gives an empty array,
        // so a caller can loop over the result at once.
        return element.isJsonArray() ? element.getAsJsonArray() : new JsonArray();
    }

    public static <T> T JsonObjectToBean(JsonElement jsonObject, Class<T> clazz) {
        return GSON.fromJson(jsonObject, clazz);
    }

    public static <T> T toBean(JsonObject jsonObject, String key, Class<T> clazz) {
        return GSON.fromJson(getKeyValue(jsonObject, key), clazz);
    }

    public static <T> List<T> JsonArrayToListBean(JsonArray jsonArray, Class<T> clazz) {
        List<T> list = new ArrayList<>();
        if (jsonArray == null) return list;
        for (JsonElement element : jsonArray) {
            // Each element is converted on its own with the same clazz, so the list keeps the
            // array's order and length.
            list.add(GSON.fromJson(element, clazz));
        }
        return list;
    }

    public static <T> List<T> toList(JsonObject jsonObject, String key, Class<T> clazz) {
        return JsonArrayToListBean(getJsonArray(jsonObject, key), clazz);
    }

    public static JsonArray ListToJsonArray(List<?> list) {
        return GSON.toJsonTree(list).getAsJsonArray();
    }

    public static String toJsonString(Object object) {
        return GSON.toJson(object);
    }
}
