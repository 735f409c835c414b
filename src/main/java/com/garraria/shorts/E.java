/*
 * Gives EventsUtils the one-letter alias E, adding no members of its own.
 */
package com.garraria.shorts;

import com.garraria.EventsUtils;

public class E extends EventsUtils {
}
