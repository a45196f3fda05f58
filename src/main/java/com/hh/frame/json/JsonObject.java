/*
 * Wraps a Gson JSON object and reads its members by name as strings.
 */
package com.hh.frame.json;

public class JsonObject extends JsonValue {

    JsonObject(com.google.gson.JsonObject object) {
        super(object);
    }

    /**
     * 字符串成员的值；没有该成员或为 null 时为 null
     */
    public String getString(String name) {
        com.google.gson.JsonElement value = element.getAsJsonObject().get(name);
        // A missing member and a JSON null both give null. Numbers and booleans come back as their
        // text through getAsString, while a nested object makes Gson throw.
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
