/*
 * Renders any object as readable text for logging by walking it recursively into one
 * StringBuilder. getString starts the walk, and writeToStringBuilder picks a format by type: it
 * prints simple values directly and wraps arrays, maps and iterables in brackets. Anything else
 * goes through toReflectedString, which lists the declared fields and calls back into
 * writeToStringBuilder for each value. An indent string grows with nesting; it sets the layout and
 * also limits the depth, so cyclic references stop at the cut-off.
 */
package com.garraria.strings

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import com.garraria.updater.DataResultDynamic
import java.lang.reflect.Field
import java.util.Date

object ObjectDumper {
    @JvmStatic
    fun getString(o: Any?): String {
        val sb = StringBuilder()
        writeToStringBuilder(sb, o)
        return sb.toString()
    }

    private fun writeToStringBuilder(sb: StringBuilder, o: Any?, indent: String = "") {
        if (o == null) {
            sb.append("null")
            return
        }
        // Stop descending once the nesting gets too deep
        if (indent.length > 20) {
            // Each reflected object adds four characters to the indent and each array, map or
            // iterable adds two, so a value six object fields deep prints only its class name and
            // hash code.
            sb.append(o.javaClass.simpleName + "@" + o.hashCode())
            return
        }
        // These types print with their own toString and are never walked field by field.
        if (o is Context || o is Bitmap || o is View || o is DataResultDynamic || o is Char || o is CharSequence || o is Number || o is Boolean) {
            sb.append(o)
        } else if (o is Date) {
            sb.append(o.toString())
        } else if (o is Enum<*>) {
            sb.append(o)
        } else if (o is Array<*>) {
            sb.append("[")
            for ((j, `val`) in o.withIndex()) {
                if (j != 0) sb.append(",")
                if (`val` == null) {
                    sb.append("null")
                } else {
                    writeToStringBuilder(sb, `val`, "$indent  ")
                }
            }
            sb.append("]")
        } else if (o is Map<*, *>) {
            sb.append("Map[")
            for ((j, e) in o.entries.withIndex()) {
                if (j != 0) sb.append(",")
                writeToStringBuilder(sb, e.key, "$indent  ")
                sb.append(":")
                writeToStringBuilder(sb, e.value, "$indent  ")
            }
            sb.append("]")
        } else if (o is Iterable<*>) {
            sb.append("[")
            for ((j, e) in o.withIndex()) {
                if (j != 0) sb.append(",")
                if (e == null) {
                    sb.append("null")
                } else {
                    writeToStringBuilder(sb, e, "$indent  ")
                }
            }
            sb.append("]")
        } else {
            toReflectedString(sb, o, "$indent  ")
        }
    }

    private fun toReflectedString(sb: StringBuilder, o: Any, indent: String) {
        try {
            val linesep = System.getProperty("line.separator") + indent
            val cl: Class<*> = o.javaClass
            if (cl == String::class.java || cl == Boolean::class.javaPrimitiveType || cl == Int::class.javaPrimitiveType || cl == Double::class.javaPrimitiveType) {
                sb.append(o.toString())
                return
            }
            sb.append(o.javaClass.simpleName)
            sb.append("{")
            sb.append(linesep)
            // Only the class's own fields are listed, not inherited ones, and static fields appear
            // as well.
            val fields: Array<Field> = o.javaClass.getDeclaredFields()
            for (field in fields) {
                field.isAccessible = true
                sb.append("  ")
                try {
                    sb.append(field.name)
                    sb.append(": ")
                    val fieldValue: Any? = field.get(o)
                    writeToStringBuilder(sb, fieldValue, "$indent  ")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                sb.append(linesep)
            }
            sb.append("}")
        } catch (e: Exception) {
            // If the message is null, the text null is appended.
            sb.append(e.message)
        }
    }
}
