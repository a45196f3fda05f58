/*
 * Wraps a Gson JSON array so it can be walked in a for-each loop.
 */
package com.hh.frame.json;

import java.util.Iterator;

public class JsonArray extends JsonValue implements Iterable<JsonValue> {

    JsonArray(com.google.gson.JsonArray array) {
        super(array);
    }

    @Override
    public Iterator<JsonValue> iterator() {
        // Each element is wrapped as a plain JsonValue, so callers use asObject or asArray to get
        // typed access. The returned iterator defines no remove, so Iterator's default remove
        // throws UnsupportedOperationException.
        Iterator<com.google.gson.JsonElement> it = element.getAsJsonArray().iterator();
        return new Iterator<JsonValue>() {
            @Override
            public boolean hasNext() {
                return it.hasNext();
            }

            @Override
            public JsonValue next() {
                return new JsonValue(it.next());
            }
        };
    }
}
