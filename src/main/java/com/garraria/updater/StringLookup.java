/*
 * Maps a given string to a replacement string through getNewString.
 */
package com.garraria.updater;

public interface  StringLookup {
    String getNewString(String val);
}
