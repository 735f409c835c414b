/*
 * Holds a JSON array as an ordered list of values, with JSON null stored as JSONObject.NULL, which
 * lets opt use Java null for an index out of range. Values come in from JSONReader parsing, from a
 * Java collection through JSONObject.wrap, or through put. get methods throw JSONException when an
 * index is absent or a value will not convert; opt methods return a fallback instead. Conversion
 * goes through JsonConvert, and a null result from it counts as a failure. Text output shares the
 * value writer and line breaks of JSONObject.
 */
package com.garraria.jsonobj;

import java.util.Collection;

/**
 * JSON array. Like JSONObject, its hash follows the content and is cached until an element below
 * it changes.
 */
public class JSONArray implements HashCacheable {

    /**
     * All elements are kept here, and every hash method below hands off to this list.
     */
    final JSONArrayList list = new JSONArrayList();

    public JSONArray() {
    }

    /**
     * The whole text is parsed as one value and its elements are copied, so text whose top level
     * is an object, string or number throws JSONException.
     */
    public JSONArray(String source) {
        Object value = new JSONReader(source).readSingle();
        if (!(value instanceof JSONArray)) {
            throw new JSONException("Not a JSON array");
        }
        list.addAll(((JSONArray) value).list);
    }

    /**
     * Each item goes through JSONObject.wrap, so a null item becomes JSONObject.NULL and a nested
     * list or map becomes a JSONArray or JSONObject; a null collection gives an empty array.
     */
    public JSONArray(Collection<?> items) {
        if (items != null) {
            for (Object item : items) {
                list.add(JSONObject.wrap(item));
            }
        }
    }

    public int length() {
        return list.size();
    }

    /**
     * Appends the value; null is stored as JSONObject.NULL.
     */
    public JSONArray put(Object value) {
        list.add(value == null ? JSONObject.NULL : value);
        return this;
    }

    /**
     * Replaces the element at index. An index past the end pads the gap with JSONObject.NULL.
     */
    public JSONArray put(int index, Object value) {
        if (index < 0) {
            throw new JSONException("Index " + index + " out of range");
        }
        Object item = value == null ? JSONObject.NULL : value;
        if (index < list.size()) {
            list.set(index, item);
        } else {
            // Pads up to index so the new item lands exactly there: with length 2, put(5, x) adds
            // NULL at 2, 3 and 4, then x at 5, giving length 6.
            while (list.size() < index) {
                list.add(JSONObject.NULL);
            }
            list.add(item);
        }
        return this;
    }

    /**
     * put and the constructors turn Java null into JSONObject.NULL, so null here stands for an
     * index out of range, which is how get tells a missing index from a JSON null.
     */
    public Object opt(int index) {
        if (index < 0 || index >= list.size()) {
            return null;
        }
        return list.get(index);
    }

    public Object get(int index) {
        Object value = opt(index);
        if (value == null) {
            throw new JSONException("Index " + index + " out of range [0.." + list.size() + ")");
        }
        return value;
    }

    /**
     * Returns the removed element, or null when the index is out of range.
     */
    public Object remove(int index) {
        if (index < 0 || index >= list.size()) {
            return null;
        }
        return list.remove(index);
    }

    public boolean isNull(int index) {
        Object value = opt(index);
        return value == null || value == JSONObject.NULL;
    }

    private JSONException typeError(int index, String type) {
        return new JSONException("Value at " + index + " is not " + type);
    }

    public String getString(int index) {
        Object value = get(index);
        // JSONObject.NULL is turned into null before conversion, so getString on a JSON null
        // throws instead of giving the text "null".
        String result = value == JSONObject.NULL ? null : JsonConvert.toString(value);
        if (result == null) {
            throw typeError(index, "a string");
        }
        return result;
    }

    public boolean getBoolean(int index) {
        // get throws first for an absent index; a present value that JsonConvert cannot turn into
        // the type gives null, and so a type error.
        Boolean result = JsonConvert.toBoolean(get(index));
        if (result == null) {
            throw typeError(index, "a boolean");
        }
        return result;
    }

    public int getInt(int index) {
        Integer result = JsonConvert.toInteger(get(index));
        if (result == null) {
            throw typeError(index, "an int");
        }
        return result;
    }

    public long getLong(int index) {
        Long result = JsonConvert.toLong(get(index));
        if (result == null) {
            throw typeError(index, "a long");
        }
        return result;
    }

    public double getDouble(int index) {
        Double result = JsonConvert.toDouble(get(index));
        if (result == null) {
            throw typeError(index, "a number");
        }
        return result;
    }

    public JSONObject getJSONObject(int index) {
        Object value = get(index);
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        throw typeError(index, "a JSONObject");
    }

    public JSONArray getJSONArray(int index) {
        Object value = get(index);
        if (value instanceof JSONArray) {
            return (JSONArray) value;
        }
        throw typeError(index, "a JSONArray");
    }

    /**
     * An absent index, JSONObject.NULL or an unconvertible value all give the empty string.
     */
    public String optString(int index) {
        return optString(index, "");
    }

    public String optString(int index, String fallback) {
        Object value = opt(index);
        String result = value == JSONObject.NULL ? null : JsonConvert.toString(value);
        return result != null ? result : fallback;
    }

    public int optInt(int index) {
        return optInt(index, 0);
    }

    public int optInt(int index, int fallback) {
        Integer result = JsonConvert.toInteger(opt(index));
        return result != null ? result : fallback;
    }

    public long optLong(int index) {
        Long result = JsonConvert.toLong(opt(index));
        return result != null ? result : 0L;
    }

    /**
     * The fallback is NaN, while optInt, optLong and optBoolean fall back to 0 or false.
     */
    public double optDouble(int index) {
        return optDouble(index, Double.NaN);
    }

    public double optDouble(int index, double fallback) {
        Double result = JsonConvert.toDouble(opt(index));
        return result != null ? result : fallback;
    }

    public boolean optBoolean(int index) {
        Boolean result = JsonConvert.toBoolean(opt(index));
        return result != null ? result : false;
    }

    public JSONObject optJSONObject(int index) {
        Object value = opt(index);
        return value instanceof JSONObject ? (JSONObject) value : null;
    }

    public JSONArray optJSONArray(int index) {
        Object value = opt(index);
        return value instanceof JSONArray ? (JSONArray) value : null;
    }

    /**
     * Writes the elements as JSON text with the separator between them.
     */
    public String join(String separator) {
        // Elements are written as compact JSON, so strings keep their quotes: the array ["a", 1]
        // joined with ", " gives "a", 1 with the quote marks.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                sb.append(separator);
            }
            JSONObject.writeValue(sb, list.get(i), 0, 0);
        }
        return sb.toString();
    }

    //region hash

    @Override
    public boolean isInvalidHash(HashCacheable parent) {
        // The parent argument is not passed on; the list is asked with this array as its parent.
        return list.isInvalidHash(this);
    }

    @Override
    public boolean isInvalidHashInternal() {
        return list.isInvalidHashInternal();
    }

    @Override
    public void cleanHash() {
        list.cleanHash();
    }

    @Override
    public int hashCodeOnly() {
        return list.hashCodeOnly();
    }

    @Override
    public int hashCode() {
        // Same value as hashCodeOnly, so the hash follows the elements rather than the object's
        // identity.
        return list.hashCodeOnly();
    }

    //endregion

    //region text

    void write(StringBuilder sb, int indent, int level) {
        // With indent 2 at level 0, [1,2] becomes an opening bracket, then 1 and 2 each on its own
        // line after two spaces, then the closing bracket on its own line; an empty array gives []
        // with no line break.
        sb.append('[');
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                sb.append(',');
            }
            JSONObject.newLine(sb, indent, level + 1);
            JSONObject.writeValue(sb, list.get(i), indent, level + 1);
        }
        if (list.size() > 0) {
            JSONObject.newLine(sb, indent, level);
        }
        sb.append(']');
    }

    /**
     * indentSpaces is the number of spaces per nesting level; 0 or less gives compact text on one
     * line.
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
