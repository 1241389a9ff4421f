package com.mirevo.web.util.json;

/**
 * Thrown when a text is not the JSON that was expected.
 */
public class JSONException extends Exception {
    /**
     * LinkDef puts the position and the whole text into this message.
     */
    public JSONException(String message) {
        super(message);
    }
}
