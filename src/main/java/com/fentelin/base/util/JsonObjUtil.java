/*
 * Fluent builder that collects key/value pairs into a Gson JsonObject and renders them as a JSON
 * string.
 */
package com.fentelin.base.util;

import com.google.gson.JsonObject;

/**
 * 拼请求参数。每次 getInstance 都是新的对象，参数不会串到别的请求。
 */
public class JsonObjUtil {
    private final JsonObject json = new JsonObject();

    public static JsonObjUtil getInstance() {
        return new JsonObjUtil();
    }

    public JsonObjUtil addParam(String key, String value) {
        // Adding a key that already exists replaces its earlier value.
        json.addProperty(key, value);
        return this;
    }

    public JsonObjUtil addParam(String key, long value) {
        json.addProperty(key, value);
        return this;
    }

    public JsonObjUtil addParam(String key, int value) {
        json.addProperty(key, value);
        return this;
    }

    public String toJsonString() {
        return json.toString();
    }
}
