package com.garraria

/** The current time in milliseconds, corrected by the server offset, as TimeUtils.getNowLong gives it. */
val nowLong: Long
    get() = TimeUtils.getNowLong()

/** TimeUtils.weekInMilliseconds. */
val weekInMilliseconds: Long
    get() = TimeUtils.weekInMilliseconds
