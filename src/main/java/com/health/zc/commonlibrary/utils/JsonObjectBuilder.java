package com.health.zc.commonlibrary.utils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

/** Builds a request's JSON object one member at a time. */
public class JsonObjectBuilder {
    private static final Gson GSON = new Gson();
    private final JsonObject jsonObject = new JsonObject();

    public JsonObjectBuilder append(String key, Object value) {
        jsonObject.add(key, GSON.toJsonTree(value));
        return this;
    }

    public JsonObject get() {
        return jsonObject;
    }

    /** the built object as JSON text, as upJson takes it */
    @Override
    public String toString() {
        return jsonObject.toString();
    }
}
