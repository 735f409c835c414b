/*
 * Folds a variable list of arguments into one Int with a rolling hash that multiplies by 31. Each
 * argument adds a part chosen by its type. Strings add their content hash. Other character
 * sequences add their text hash plus, for spannables, each span's range, class and index. Arrays
 * and lists add their elements one by one. IdentifiedItem values add id plus modifyId. A null adds
 * a penalty that depends on its position.
 */
package com.garraria

import android.text.Spannable
import com.garraria.updater.IListRequest

object ArgumentHasher {
    @JvmStatic
    fun Get(vararg args: Any?): Int {
        var sum = 0
        var i = 0
        // With no arguments len is -1, so the loop is skipped and 0 is returned.
        val len: Int = args.size - 1
        if (i <= len) {
            while (true) {
                val arg: Any? = args[i]
                // Multiplying before adding makes the result depend on order, so ("a","b") and
                // ("b","a") differ. Overflow wraps as plain Int arithmetic.
                sum = 31 * sum
                if (arg == null) {
                    // At index 0 a null changes nothing, so Get(null, null) gives 0 after the
                    // first step, then 0*31 - 131 = -131.
                    sum -= i * 131
                } else {
                    when (arg) {
                        is String -> {
                            sum += arg.hashCode()
                        }
                        is CharSequence -> {
                            sum += arg.toString().hashCode()
                            if (arg is Spannable) {
                                val count: Int = arg.length
                                val spans: Array<Any> = arg.getSpans(0, count, Any::class.java)
                                var s = 0
                                val spn_len: Int = spans.size
                                while (s < spn_len) {
                                    val span: Any = spans[s]
                                    val start: Int = arg.getSpanStart(span)
                                    val end: Int = arg.getSpanEnd(span)
                                    // the span's position in the array is part of the hash
                                    sum += start + end + span.javaClass.hashCode() + s
                                    s++
                                }
                            }
                        }
                        is Number -> {
                            sum += arg.hashCode()
                        }
                        is Array<*> -> {
                            // Each element is added and then the running sum is multiplied by 31.
                            // Null elements add 0 through Kotlin's nullable hashCode.
                            arg.forEach { sum = (sum + (if (it is IListRequest.IdentifiedItem) it.id + it.modifyId else it.hashCode())) * 31 }
                        }
                        is List<*> -> {
                            arg.forEach { sum = (sum + (if (it is IListRequest.IdentifiedItem) it.id + it.modifyId else it.hashCode())) * 31 }
                        }
                        else -> {
                            // Two IdentifiedItem values with the same id plus modifyId hash alike,
                            // whatever their other fields.
                            sum += if (arg is IListRequest.IdentifiedItem) arg.id + arg.modifyId else arg.hashCode()
                        }
                    }
                }
                if (i == len) {
                    break
                }
                i++
            }
        }
        return sum
    }

}
