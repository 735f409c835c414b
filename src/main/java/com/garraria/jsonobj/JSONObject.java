/*
 * Holds a JSON object as a map from names to values, with JSON null as the NULL marker and Java
 * null meaning a name is absent. Values come in from JSONReader parsing, from a Java map through
 * wrap, or through put. get methods throw JSONException on an absent name or a failed JsonConvert
 * conversion; opt methods return a fallback instead. The static writers here (writeValue,
 * writeString, numberToString, newLine) also serve JSONArray, so both types share one text format.
 * Hash methods hand off to the map.
 */
package com.garraria.jsonobj;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * JSON object with insertion order kept. Its hash follows the content and is cached until a value
 * below it changes.
 */
public class JSONObject implements HashCacheable {

    /**
     * Marks an explicit JSON null, so a key that holds null is told apart from a missing key.
     */
    public static final Object NULL = new Object() {
        // Equal to itself and to Java null, so NULL.equals(null) is true; the code here still
        // tests for the marker with ==.
        @Override
        public boolean equals(Object o) {
            return o == null || o == this;
        }

        @Override
        public int hashCode() {
            return 0;
        }

        @Override
        public String toString() {
            return "null";
        }
    };

    /**
     * All entries are kept here, and every hash method below hands off to this map.
     */
    final JSONLinkedHashMap map = new JSONLinkedHashMap();

    public JSONObject() {
    }

    /**
     * The text is parsed as one value and its entries are copied, so text whose top level is not
     * an object throws JSONException.
     */
    public JSONObject(String source) {
        Object value = new JSONReader(source).readSingle();
        if (!(value instanceof JSONObject)) {
            throw new JSONException("Not a JSON object");
        }
        map.putAll(((JSONObject) value).map);
    }

    /**
     * Keys become String.valueOf(key), so a null key is stored under the name "null"; values go
     * through wrap, so a null value keeps its key as NULL instead of being dropped by put.
     */
    public JSONObject(Map<?, ?> source) {
        if (source != null) {
            for (Map.Entry<?, ?> e : source.entrySet()) {
                put(String.valueOf(e.getKey()), wrap(e.getValue()));
            }
        }
    }

    /**
     * Turns collections, maps and arrays into JSONArray and JSONObject; null becomes NULL. Other
     * values are kept.
     */
    public static Object wrap(Object value) {
        if (value == null) {
            return NULL;
        }
        if (value instanceof JSONObject || value instanceof JSONArray || value == NULL
                || value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Collection) {
            return new JSONArray((Collection<?>) value);
        }
        // Primitive arrays work too: Array.get boxes each element, so int[]{1, 2} becomes a
        // JSONArray of Integer 1 and 2, and nested arrays are wrapped level by level.
        if (value.getClass().isArray()) {
            JSONArray array = new JSONArray();
            int length = java.lang.reflect.Array.getLength(value);
            for (int i = 0; i < length; i++) {
                array.put(wrap(java.lang.reflect.Array.get(value, i)));
            }
            return array;
        }
        if (value instanceof Map) {
            return new JSONObject((Map<?, ?>) value);
        }
        // Characters and enum constants become their toString text.
        if (value instanceof Character || value instanceof Enum) {
            return value.toString();
        }
        // Any other object is kept as is; writeValue later writes it as a quoted String.valueOf.
        return value;
    }

    /**
     * A null value removes the key.
     */
    public JSONObject put(String name, Object value) {
        // A null name throws, while a null value removes the name, so storing a JSON null needs
        // NULL as the value.
        if (name == null) {
            throw new JSONException("Null key");
        }
        if (value == null) {
            map.remove(name);
        } else {
            map.put(name, value);
        }
        return this;
    }

    public Object opt(String name) {
        // Null for a null or absent name; a stored JSON null comes back as NULL, not null.
        return name == null ? null : map.get(name);
    }

    public Object get(String name) {
        Object value = opt(name);
        if (value == null) {
            throw new JSONException("No value for " + name);
        }
        return value;
    }

    public boolean has(String name) {
        // A name holding NULL counts as present here, while isNull is true for it.
        return map.containsKey(name);
    }

    /**
     * True when the key is missing or holds NULL.
     */
    public boolean isNull(String name) {
        Object value = opt(name);
        return value == null || value == NULL;
    }

    public Object remove(String name) {
        return map.remove(name);
    }

    public int length() {
        return map.size();
    }

    public Iterator<String> keys() {
        // The iterator runs over a copy of the names taken now, so put or remove on this object
        // during the loop does not disturb it.
        return new ArrayList<>(map.keySet()).iterator();
    }

    public Set<String> keySet() {
        return map.keySet();
    }

    public JSONArray names() {
        // Gives null rather than an empty array when there are no names.
        if (map.isEmpty()) {
            return null;
        }
        return new JSONArray(map.keySet());
    }

    private JSONException typeError(String name, String type) {
        return new JSONException("Value for " + name + " is not " + type);
    }

    public String getString(String name) {
        Object value = get(name);
        // NULL is turned into null before conversion, so getString on a JSON null throws instead
        // of giving "null".
        String result = value == NULL ? null : JsonConvert.toString(value);
        if (result == null) {
            throw typeError(name, "a string");
        }
        return result;
    }

    public boolean getBoolean(String name) {
        // get throws first when the name is absent; a value that JsonConvert cannot convert gives
        // null, which becomes a type error naming the key.
        Boolean result = JsonConvert.toBoolean(get(name));
        if (result == null) {
            throw typeError(name, "a boolean");
        }
        return result;
    }

    public int getInt(String name) {
        Integer result = JsonConvert.toInteger(get(name));
        if (result == null) {
            throw typeError(name, "an int");
        }
        return result;
    }

    public long getLong(String name) {
        Long result = JsonConvert.toLong(get(name));
        if (result == null) {
            throw typeError(name, "a long");
        }
        return result;
    }

    public double getDouble(String name) {
        Double result = JsonConvert.toDouble(get(name));
        if (result == null) {
            throw typeError(name, "a number");
        }
        return result;
    }

    public JSONObject getJSONObject(String name) {
        Object value = get(name);
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        throw typeError(name, "a JSONObject");
    }

    public JSONArray getJSONArray(String name) {
        Object value = get(name);
        if (value instanceof JSONArray) {
            return (JSONArray) value;
        }
        throw typeError(name, "a JSONArray");
    }

    public String optString(String name) {
        return optString(name, "");
    }

    public String optString(String name, String fallback) {
        // An absent name, NULL or an unconvertible value all give the fallback, which is "" in the
        // one-argument form.
        Object value = opt(name);
        String result = value == NULL ? null : JsonConvert.toString(value);
        return result != null ? result : fallback;
    }

    public boolean optBoolean(String name) {
        return optBoolean(name, false);
    }

    public boolean optBoolean(String name, boolean fallback) {
        Boolean result = JsonConvert.toBoolean(opt(name));
        return result != null ? result : fallback;
    }

    public int optInt(String name) {
        return optInt(name, 0);
    }

    public int optInt(String name, int fallback) {
        Integer result = JsonConvert.toInteger(opt(name));
        return result != null ? result : fallback;
    }

    public long optLong(String name) {
        return optLong(name, 0L);
    }

    public long optLong(String name, long fallback) {
        Long result = JsonConvert.toLong(opt(name));
        return result != null ? result : fallback;
    }

    public double optDouble(String name) {
        // The fallback is NaN, while optInt and optLong fall back to 0.
        return optDouble(name, Double.NaN);
    }

    public double optDouble(String name, double fallback) {
        Double result = JsonConvert.toDouble(opt(name));
        return result != null ? result : fallback;
    }

    public JSONObject optJSONObject(String name) {
        Object value = opt(name);
        return value instanceof JSONObject ? (JSONObject) value : null;
    }

    public JSONArray optJSONArray(String name) {
        Object value = opt(name);
        return value instanceof JSONArray ? (JSONArray) value : null;
    }

    //region hash

    @Override
    public boolean isInvalidHash(HashCacheable parent) {
        return map.isInvalidHash(this);
    }

    @Override
    public boolean isInvalidHashInternal() {
        return map.isInvalidHashInternal();
    }

    @Override
    public void cleanHash() {
        map.cleanHash();
    }

    @Override
    public int hashCodeOnly() {
        return map.hashCodeOnly();
    }

    @Override
    public int hashCode() {
        return map.hashCodeOnly();
    }

    //endregion

    //region text

    /**
     * Numbers without a fraction are written without ".0", as 2.0 gives "2".
     */
    public static String numberToString(Number number) {
        // A whole Double or Float below 1e15 in size is written through long: 2.0 gives "2" and
        // 1e10 gives "10000000000" rather than "1.0E10". Values like 2.5, NaN, infinities and 1e15
        // itself go to String.valueOf, giving "2.5", "NaN", "Infinity" and "1.0E15". Integer and
        // Long values always take that path.
        if (number instanceof Double || number instanceof Float) {
            double d = number.doubleValue();
            if (!Double.isInfinite(d) && !Double.isNaN(d) && d == Math.rint(d) && Math.abs(d) < 1e15) {
                return String.valueOf((long) d);
            }
        }
        return String.valueOf(number);
    }

    public static String quote(String string) {
        StringBuilder sb = new StringBuilder();
        writeString(sb, string);
        return sb.toString();
    }

    /**
     * A null string is written as the empty JSON string, two quote marks, not as null.
     */
    static void writeString(StringBuilder sb, String string) {
        if (string == null) {
            sb.append("\"\"");
            return;
        }
        sb.append('"');
        for (int i = 0, length = string.length(); i < length; i++) {
            char c = string.charAt(i);
            switch (c) {
                case '"':
                case '\\':
                    sb.append('\\').append(c);
                    break;
                case '/':
                    // "</" is escaped so the text can sit inside an HTML script block
                    if (i > 0 && string.charAt(i - 1) == '<') {
                        sb.append('\\');
                    }
                    sb.append(c);
                    break;
                case '\b':
                    sb.append("\\b");
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\f':
                    sb.append("\\f");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                default:
                    // Remaining control characters below 0x20 and the separators U+2028 and U+2029
                    // become backslash-u escapes with four lowercase hex digits, so the character
                    // 0x01 is written as backslash, u, 0001.
                    if (c < 0x20 || (c >= '\u2028' && c <= '\u2029')) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        sb.append('"');
    }

    /**
     * Java null and NULL both give null, and JSON containers write themselves at the given level.
     * Other values are wrapped first; if that gives no container, they are written as a quoted
     * String.valueOf, so a Character 'x' gives "x" in quotes.
     */
    static void writeValue(StringBuilder sb, Object value, int indent, int level) {
        if (value == null || value == NULL) {
            sb.append("null");
        } else if (value instanceof JSONObject) {
            ((JSONObject) value).write(sb, indent, level);
        } else if (value instanceof JSONArray) {
            ((JSONArray) value).write(sb, indent, level);
        } else if (value instanceof Number) {
            sb.append(numberToString((Number) value));
        } else if (value instanceof Boolean) {
            sb.append(value);
        } else if (value instanceof String) {
            writeString(sb, (String) value);
        } else {
            // Wrapping here lets a Java list, map or array stored through put without wrap still
            // be written as JSON.
            Object wrapped = wrap(value);
            if (wrapped instanceof JSONObject || wrapped instanceof JSONArray) {
                writeValue(sb, wrapped, indent, level);
            } else {
                writeString(sb, String.valueOf(value));
            }
        }
    }

    /**
     * With indent 0 nothing is written, so compact output has no line breaks; with indent 2 at
     * level 3 it writes a newline and 6 spaces.
     */
    static void newLine(StringBuilder sb, int indent, int level) {
        if (indent > 0) {
            sb.append('\n');
            for (int i = 0; i < indent * level; i++) {
                sb.append(' ');
            }
        }
    }

    /**
     * Entries come out in the map's iteration order, with the first flag putting commas only
     * between entries; an empty object gives {} with no line break. Indented output puts ": "
     * after each name, compact output ":".
     */
    void write(StringBuilder sb, int indent, int level) {
        sb.append('{');
        boolean first = true;
        for (Map.Entry<String, Object> e : map.entrySet()) {
            if (!first) {
                sb.append(',');
            }
            first = false;
            newLine(sb, indent, level + 1);
            writeString(sb, e.getKey());
            sb.append(indent > 0 ? ": " : ":");
            writeValue(sb, e.getValue(), indent, level + 1);
        }
        if (!first) {
            newLine(sb, indent, level);
        }
        sb.append('}');
    }

    /**
     * indentSpaces of 0 or less gives compact one-line text, as toString() does.
     */
    public String toString(int indentSpaces) {
        StringBuilder sb = new StringBuilder();
        write(sb, indentSpaces, 0);
        return sb.toString();
    }

    @Override
    public String toString() {
        return toString(0);
    }

    //endregion
}
