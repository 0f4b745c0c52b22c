package com.lorvalor.com.json;

/**
 * Readies the values the backend sends for storing.
 */
public class JSONParser {

    /** The value without surrounding white space; an absent value becomes empty. */
    public String clean(String value) {
        return value == null ? "" : value.trim();
    }
}
