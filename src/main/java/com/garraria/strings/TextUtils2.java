/*
 * Static string helpers: picking a word form by count, escaping text for a JSON string literal,
 * grouping the digits of prices, joining, replacing several pairs in turn, and trimming that
 * tolerates null. They share no state beyond a lazily created Russian locale used by getPrice.
 */
package com.garraria.strings;

import com.garraria.ScreenUtils;

import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class TextUtils2 {
    private static Locale LocaleRU;

    /**
     * Picks one of three forms by the last two digits of the absolute value: 0 and 11–19 give
     * strN, a last digit of 1 gives str1, 2–4 give str234, anything else strN. Example: 21 gives
     * str1, 12 gives strN, -3 gives str234.
     */
    public static String  _plurals(int num, String str1, String str234, String strN) {
        if (num == 0)
            return strN;
        int n = Math.abs(num);
        int n100 = n % 100;
        int n10 = n100 % 10;
        if (n100 > 10 && n100 < 20)
            return strN;
        if (n10 > 1 && n10 < 5)
            return str234;
        if (n10 == 1)
            return str1;
        return strN;
    }


    public static String getJsonValue(String string) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0, length = string.length(); i < length; i++) {
            char c = string.charAt(i);
            switch (c) {
                case '"':
                case '\\':
                case '/':
                    sb.append('\\').append(c);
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
                    if (c <= 0x1F) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }

    public static String getPrice(Integer price) {
        if (price == null)
            return "";
        try {
            // The locale is created once and kept in the static field for later calls; if
            // formatting throws, the default locale is used instead.
            if (LocaleRU == null)
                LocaleRU = new Locale("ru");
            return String.format(LocaleRU, "%,d", price);
        } catch (Exception e) {
            return String.format("%,d", price);
        }
    }

    /**
     * The separator goes only between items, so an empty list yields an empty string and a single
     * item comes back alone.
     */
    public static String join(final List<String> strings, String c) {
        StringBuilder sb = new StringBuilder();
        String d = "";
        for (String s : strings) {
            sb.append(d);
            sb.append(s);
            d = c;
        }
        return sb.toString();
    }

    public static String plurals(int num, String str1, String str234, String strN) {
        return ScreenUtils.getStr(_plurals(num, str1, str234, strN));
    }

    /**
     * Applies the pairs in order, each over the output of the previous pair, so a later target can
     * match text that an earlier replacement inserted; the loop runs over replacement.length
     * entries.
     */
    public static String replace(String str, CharSequence[] target, CharSequence[] replacement) {
        Objects.requireNonNull(target, "target == null");
        Objects.requireNonNull(replacement, "replacement == null");
        if (target.length < 1 && target.length != replacement.length) throw new NullPointerException("targets.length != replacements.length");
        String _replacement;
        String _target;
        int length = str.length();
        for (int i = -1, ii = replacement.length; ++i < ii; ) {
            int start = 0;
            StringBuilder buffer = null;
            _replacement = replacement[i].toString();
            _target = target[i].toString();
            while (true) {
                int occurrence = str.indexOf(_target, start);
                if (occurrence == -1) break;
                // The buffer is made only on the first match, so a target that never occurs leaves
                // str untouched.
                if (buffer == null) buffer = new StringBuilder(length);
                buffer.append(str, start, occurrence);
                buffer.append(_replacement);
                start = occurrence + _target.length();
            }
            if (buffer != null) {
                str = buffer.append(str, start, str.length()).toString();
            }
        }
        return str;
    }


    public static String trim(String string) {
        if (string == null)
            return null;
        return string.trim();
    }


}
