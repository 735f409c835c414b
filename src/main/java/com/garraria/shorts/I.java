/*
 * Gives ImageLoader the one-letter alias I, adding no members of its own.
 */
package com.garraria.shorts;

import com.garraria.image.ImageLoader;

public
class I
extends ImageLoader
{
}
