package com.session.core.utils

object FioHelper {

    /**
     * Examples: ("A","B") gives "A B", (null,"B") gives "B", ("A",null) gives "A", and both null
     * gives "".
     */
    fun getFio(p1: String?, p2: String?): String {
        val name = if (p1 == null) null else p1 + (p2?.plusBefore(" ") ?: "")
        return name ?: p2 ?: ""
    }

    /**
     * " " is placed before the receiver, so "B".plusBefore(" ") gives " B".
     */
    fun String.plusBefore(text: String) = text + this

}
