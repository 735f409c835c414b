package com.garraria

import android.os.Environment
import android.os.StatFs
import android.util.Log

/**
 * Error and event log. Every message goes to the local log and to sendToLogHistory; it is sent on
 * through sendOperation (set by the module that stores logs) when isNeedSend allows it. With no
 * table the table is "Error". Logging never throws to its caller.
 */
object Logger {
    /** When true, every message is sent, whatever isNeedSend decides. */
    @JvmField
    var IsSendAlways = false

    /** Decides per message whether it is sent: (segment, text, table) -> send it. Unset: sent. */
    @JvmField
    var isNeedSend: ((segment: String?, text: String, level: String) -> Boolean)? = null

    /** The current user's member id, added to every sent message. */
    @JvmField
    var getMemberId: (() -> String?)? = null

    /** Stores one message: (table, text, segment, member id). */
    @JvmField
    var sendOperation: ((table: String, text: String, segment: String?, memberId: String?) -> Unit)? = null

    /** Keeps the recent messages: (table, segment, text). */
    @JvmField
    var sendToLogHistory: ((table: String, segment: String, text: String) -> Unit)? = null

    private const val DEFAULT_TABLE = "Error"

    /** Free space of the data partition, in whole megabytes. */
    @JvmStatic
    val freeSpaceMb: Long
        get() = try {
            StatFs(Environment.getDataDirectory().path).availableBytes / (1024L * 1024L)
        } catch (e: Throwable) {
            0L
        }

    @JvmStatic
    fun send(e: Throwable?) = send(DEFAULT_TABLE, e, null)

    @JvmStatic
    fun send(text: String?) = send(DEFAULT_TABLE, text, null)

    @JvmStatic
    fun send(e: Throwable?, segment: String?) = send(DEFAULT_TABLE, e, segment)

    @JvmStatic
    fun send(table: String?, e: Throwable?) = send(table, e, null)

    @JvmStatic
    fun send(table: String?, e: Throwable?, segment: String?) =
        send(table, e?.let { Log.getStackTraceString(it) } ?: "null", segment)

    /**
     * A null table only logs locally and to the history; every other message may be sent.
     */
    @JvmStatic
    fun send(table: String?, text: String?, segment: String?) {
        try {
            val message = text ?: "null"
            val tag = table ?: "log"
            if (tag.startsWith(DEFAULT_TABLE))
                ThreadTransanction.AppLog.error(tag, if (segment != null) "$segment $message" else message)
            else
                ThreadTransanction.AppLog.log(tag, if (segment != null) "$segment $message" else message)

            sendToLogHistory?.invoke(table ?: "", segment ?: "", message)

            if (table == null) return
            val operation = sendOperation ?: return
            if (IsSendAlways || isNeedSend?.invoke(segment, message, table) != false)
                operation(table, message, segment, getMemberId?.invoke())
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }
}
