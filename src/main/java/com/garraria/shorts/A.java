/*
 * Gives AnimationUtils the one-letter alias A, adding no members of its own.
 */
package com.garraria.shorts;

import com.garraria.AnimationUtils;

public class A extends AnimationUtils {
}
