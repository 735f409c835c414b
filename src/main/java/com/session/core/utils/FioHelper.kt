/*
 * Joins a first name and a surname into one display string.
 */
package com.session.core.utils

object FioHelper {

    fun getFio(firstName: String?, surname: String?): String {
        // ("A", "B") gives "A B", ("A", null) gives "A", (null, "B") gives "B", and (null, null)
        // gives "".
        val name = if (firstName == null) null else firstName + (surname?.plusBefore(" ") ?: "")
        return name ?: surname ?: ""
    }

    fun String.plusBefore(text: String) = text + this

}
