/*
 * Lets a screen supply a Float from computeKScroll.
 */
package com.session.core.interfaces

interface IScreenCanComputeKScroll {
    fun computeKScroll(): Float
}
