/*
 * Returns a new Date shifted by whole days; negative values go back.
 */
package com.session.core.extensions

import java.util.Calendar
import java.util.Date

fun Date.plusDay(value: Int) = Calendar.getInstance().also {
    it.time = this
    it.add(Calendar.DAY_OF_MONTH, value)
}.time
