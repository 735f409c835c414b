/*
 * Gives ScreenUtils the one-letter alias Q, adding no members of its own.
 */
package com.garraria.shorts;

import com.garraria.ScreenUtils;

public
class Q
extends ScreenUtils
{
}
