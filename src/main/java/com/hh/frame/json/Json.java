/*
 * Parses JSON text with Gson's JsonParser and wraps the resulting element in a JsonValue;
 * malformed text makes Gson throw.
 */
package com.hh.frame.json;

import com.google.gson.JsonParser;

/**
 * json 解析入口，解析交给 gson
 */
public class Json {

    public static JsonValue parse(String text) {
        return new JsonValue(JsonParser.parseString(text));
    }
}
