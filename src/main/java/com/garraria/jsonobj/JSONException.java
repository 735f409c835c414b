package com.garraria.jsonobj;

/**
 * Thrown when JSON text does not parse or a value is missing or of another type.
 */
public class JSONException extends RuntimeException {
    public JSONException(String message) {
        super(message);
    }

    public JSONException(String message, Throwable cause) {
        super(message, cause);
    }
}
