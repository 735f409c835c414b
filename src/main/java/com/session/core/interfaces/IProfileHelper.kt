/*
 * Holds one subtype key; the constant's name differs from its string value.
 */
package com.session.core.interfaces

interface IProfileHelper {
    companion object {
        const val SubtypeItemUserPlaceDate = "SubtypeProfileItemUserPlaceDate"
    }
}
