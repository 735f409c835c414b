/*
 * Parses JSON text by recursive descent, moving one cursor, pos, forward through the string.
 * readValue looks at the next non-whitespace character and hands off to readObject, readArray,
 * readString or readLiteral. The two container readers call readValue again for each element, so
 * nesting depth follows the text. Each reader leaves pos just past what it consumed, and the
 * caller reads the next separator from there. Every error is a JSONException carrying the cursor
 * position.
 */
package com.garraria.jsonobj;

/**
 * Reads JSON text into JSONObject, JSONArray, String, Boolean, Integer, Long, Double or
 * JSONObject.NULL.
 */
class JSONReader {
    private final String text;
    private int pos;

    JSONReader(String text) {
        if (text == null) {
            throw new JSONException("Null text");
        }
        this.text = text;
    }

    /**
     * Reads one value that must fill the whole text, apart from whitespace.
     */
    Object readSingle() {
        // The trailing check makes "{} x" fail, where readValue alone would stop after the braces.
        Object value = readValue();
        skipWhitespace();
        if (pos < text.length()) {
            throw error("Unexpected text after the value");
        }
        return value;
    }

    private JSONException error(String message) {
        return new JSONException(message + " at " + pos);
    }

    private void skipWhitespace() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
    }

    /**
     * Skips whitespace and peeks without consuming; callers advance pos themselves once they
     * accept the character.
     */
    private char next() {
        skipWhitespace();
        if (pos >= text.length()) {
            throw error("Unexpected end");
        }
        return text.charAt(pos);
    }

    /**
     * The result is never Java null, because JSON null comes back as JSONObject.NULL, so put in
     * readObject never turns a parsed value into a removal.
     */
    Object readValue() {
        char c = next();
        switch (c) {
            case '{':
                return readObject();
            case '[':
                return readArray();
            case '"':
                return readString();
            default:
                return readLiteral();
        }
    }

    JSONObject readObject() {
        JSONObject result = new JSONObject();
        pos++; // {
        // Without this check, "{}" would fail with "Expected a name".
        if (next() == '}') {
            pos++;
            return result;
        }
        while (true) {
            if (next() != '"') {
                throw error("Expected a name");
            }
            String key = readString();
            if (next() != ':') {
                throw error("Expected ':'");
            }
            pos++;
            result.put(key, readValue());
            // The separator is consumed before it is checked, so on error pos points just past the
            // bad character.
            char c = next();
            pos++;
            if (c == '}') {
                return result;
            }
            if (c != ',') {
                throw error("Expected ',' or '}'");
            }
        }
    }

    JSONArray readArray() {
        JSONArray result = new JSONArray();
        pos++; // [
        if (next() == ']') {
            pos++;
            return result;
        }
        while (true) {
            // A trailing comma fails: in [1,] the next readValue sees ']', goes to readLiteral and
            // gets an empty literal, which throws "Expected a value".
            result.put(readValue());
            char c = next();
            pos++;
            if (c == ']') {
                return result;
            }
            if (c != ',') {
                throw error("Expected ',' or ']'");
            }
        }
    }

    private String readString() {
        pos++; // opening quote
        // The builder is made only at the first backslash, so a string with no escapes comes back
        // as one substring; start marks the beginning of the plain run not yet copied.
        StringBuilder sb = null;
        int start = pos;
        while (pos < text.length()) {
            char c = text.charAt(pos++);
            if (c == '"') {
                if (sb == null) {
                    return text.substring(start, pos - 1);
                }
                sb.append(text, start, pos - 1);
                return sb.toString();
            }
            if (c == '\\') {
                if (sb == null) {
                    sb = new StringBuilder();
                }
                sb.append(text, start, pos - 1);
                if (pos >= text.length()) {
                    // A backslash at the very end of the text leaves the loop and ends in
                    // "Unterminated string".
                    break;
                }
                char e = text.charAt(pos++);
                switch (e) {
                    case 'b':
                        sb.append('\b');
                        break;
                    case 't':
                        sb.append('\t');
                        break;
                    case 'n':
                        sb.append('\n');
                        break;
                    case 'f':
                        sb.append('\f');
                        break;
                    case 'r':
                        sb.append('\r');
                        break;
                    case 'u':
                        // Exactly four hex digits are read after u; fewer than four characters
                        // left, or non-hex ones, throw.
                        if (pos + 4 > text.length()) {
                            throw error("Bad unicode escape");
                        }
                        try {
                            sb.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
                        } catch (NumberFormatException ex) {
                            throw error("Bad unicode escape");
                        }
                        pos += 4;
                        break;
                    default:
                        // Any other escaped character stands for itself, which is how backslash
                        // before a quote, a backslash or a slash gives that character.
                        sb.append(e);
                }
                start = pos;
            }
        }
        throw error("Unterminated string");
    }

    private Object readLiteral() {
        int start = pos;
        while (pos < text.length()) {
            char c = text.charAt(pos);
            // A literal ends at a comma, closing bracket, colon, whitespace or the end of the text
            // and is then matched whole, so tru or nulls throws "Bad value".
            if (c == ',' || c == ']' || c == '}' || c == ':' || Character.isWhitespace(c)) {
                break;
            }
            pos++;
        }
        String s = text.substring(start, pos);
        if (s.isEmpty()) {
            throw error("Expected a value");
        }
        if (s.equals("true")) {
            return Boolean.TRUE;
        }
        if (s.equals("false")) {
            return Boolean.FALSE;
        }
        if (s.equals("null")) {
            return JSONObject.NULL;
        }
        Number number = parseNumber(s);
        if (number == null) {
            throw error("Bad value '" + s + "'");
        }
        return number;
    }

    /**
     * Text without '.', 'e' or 'E' is tried as a long and narrowed to Integer when it fits: "42"
     * gives Integer 42 and "3000000000" gives Long, while "99999999999999999999", too long for a
     * long, falls to Double 1.0E20. Anything else becomes a Double, and text that Double.valueOf
     * rejects gives null.
     */
    static Number parseNumber(String s) {
        try {
            if (s.indexOf('.') < 0 && s.indexOf('e') < 0 && s.indexOf('E') < 0) {
                try {
                    long l = Long.parseLong(s);
                    if (l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE) {
                        return (int) l;
                    }
                    return l;
                } catch (NumberFormatException tooLong) {
                    // falls through to a double
                }
            }
            return Double.valueOf(s);
        } catch (NumberFormatException ex) {
            return null;
        }
    }
}
