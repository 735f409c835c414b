// Stand-in for the Tinkoff acquiring SDK's Money: an amount in kopecks.
package ru.tinkoff.acquiring.sdk.utils

import kotlin.math.roundToLong

class Money private constructor(val coins: Long) {

    override fun toString(): String = "%d.%02d".format(coins / 100, coins % 100)

    companion object {
        fun ofRubles(rubles: Double): Money = Money((rubles * 100).roundToLong())
    }
}
