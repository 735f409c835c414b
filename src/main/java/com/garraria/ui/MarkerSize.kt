package com.garraria.ui

/**
 * Size in pixels of an icon drawn on the map, anchored at its bottom centre.
 */
interface MarkerSize {
    val width: Int
    val height: Int
}
