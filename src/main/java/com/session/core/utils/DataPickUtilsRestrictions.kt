/*
 * Immutable pair holding a maximum dimension and a facing flag.
 */
package com.session.core.utils

class DataPickUtilsRestrictions(val waitMaxDimension:Int, val waitFacing: Boolean)
