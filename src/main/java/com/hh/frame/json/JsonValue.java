/*
 * Base wrapper around one Gson element, shared by JsonArray and JsonObject, which reach it through
 * the protected field.
 */
package com.hh.frame.json;

import com.google.gson.JsonElement;

public class JsonValue {
    protected final JsonElement element;

    JsonValue(JsonElement element) {
        this.element = element;
    }

    /**
     * Both conversions rewrap the same element; Gson throws IllegalStateException when the element
     * is of the other kind.
     */
    public JsonArray asArray() {
        return new JsonArray(element.getAsJsonArray());
    }

    public JsonObject asObject() {
        return new JsonObject(element.getAsJsonObject());
    }
}
