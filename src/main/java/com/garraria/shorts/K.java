/*
 * Gives KeyboardHelper the one-letter alias K, adding no members of its own.
 */
package com.garraria.shorts;

import com.garraria.KeyboardHelper;

public class K extends KeyboardHelper {
}
