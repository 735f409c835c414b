package com.garraria.jsonobj;

/**
 * Lenient conversions of stored JSON values. A value that cannot be converted gives null.
 */
public class JsonConvert {

    public static String toString(Object value) {
        // JSONObject.NULL, the JSON null marker, gives null rather than a text.
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof String) {
            return (String) value;
        }
        if (value instanceof Number) {
            return JSONObject.numberToString((Number) value);
        }
        return String.valueOf(value);
    }

    public static Boolean toBoolean(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            String s = (String) value;
            // Only the words true and false, in any case, are accepted; "1", "yes" or a Number
            // give null.
            if ("true".equalsIgnoreCase(s)) {
                return true;
            }
            if ("false".equalsIgnoreCase(s)) {
                return false;
            }
        }
        return null;
    }

    public static Double toDouble(Object value) {
        if (value instanceof Double) {
            return (Double) value;
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof String) {
            try {
                // Surrounding whitespace is trimmed first, and any text Double.valueOf rejects
                // gives null.
                return Double.valueOf(((String) value).trim());
            } catch (NumberFormatException ignored) {
            }
        }
        return null;
    }

    public static Integer toInteger(Object value) {
        if (value instanceof Integer) {
            return (Integer) value;
        }
        if (value instanceof Number) {
            // Other Numbers narrow with intValue, so a Double 3.9 gives 3.
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            Double d = toDouble(value);
            if (d != null) {
                return d.intValue();
            }
        }
        return null;
    }

    public static Long toLong(Object value) {
        if (value instanceof Long) {
            return (Long) value;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof String) {
            String s = ((String) value).trim();
            try {
                // Long is tried first, so a large integer such as "9007199254740993" keeps every
                // digit, which a trip through double would round.
                return Long.valueOf(s);
            } catch (NumberFormatException ignored) {
            }
            // Texts that are not plain integers fall back to double, so "2.5" gives 2.
            Double d = toDouble(s);
            if (d != null) {
                return d.longValue();
            }
        }
        return null;
    }
}
