package com.garraria.ui

/**
 * A fixed width and height in pixels.
 */
class ViewSize(override val width: Int, override val height: Int) : MarkerSize
