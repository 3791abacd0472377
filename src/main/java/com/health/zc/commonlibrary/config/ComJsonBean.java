package com.health.zc.commonlibrary.config;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The envelope every request posts: the endpoint's uri and its body or params. toString is the
 * JSON that is sent.
 */
public class ComJsonBean {
    private String uri;
    private JsonObject body;
    private JsonObject params;

    public static ComJsonBean getInstance() {
        return new ComJsonBean();
    }

    public ComJsonBean setUri(String uri) {
        this.uri = uri;
        return this;
    }

    public ComJsonBean setBody(JsonObject body) {
        this.body = body;
        return this;
    }

    /** a body given as JSON text */
    public ComJsonBean setBody(String body) {
        return setBody(JsonParser.parseString(body).getAsJsonObject());
    }

    public ComJsonBean setParams(JsonObject params) {
        this.params = params;
        return this;
    }

    @Override
    public String toString() {
        JsonObject json = new JsonObject();
        json.addProperty("uri", uri);
        if (body != null) json.add("body", body);
        if (params != null) json.add("params", params);
        return json.toString();
    }
}
