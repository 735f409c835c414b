// Stand-in for the Tinkoff acquiring SDK's AsdkLogger: SDK messages go to the local log when debug is on.
package ru.tinkoff.acquiring.sdk

import android.util.Log

object AsdkLogger {
    private var debug = false

    fun setDebug(debug: Boolean) {
        this.debug = debug
    }

    fun log(message: String) {
        if (debug) Log.d("ASDK", message)
    }
}
