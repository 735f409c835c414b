/*
 * Widens String.hashCode to long, so results stay within int range.
 */
package com.garraria;

public class StringHash {
    public static long Get(String string) {
      return string.hashCode();
    }
}
