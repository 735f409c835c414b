/*
 * Gives DrawableUtils the one-letter alias D, adding no members of its own.
 */
package com.garraria.shorts;

import com.garraria.DrawableUtils;

public class D extends DrawableUtils {
}
