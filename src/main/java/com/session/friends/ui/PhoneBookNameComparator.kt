/*
 * Compares contact items by name followed directly by surname, as one string.
 */
package com.session.friends.ui

import com.garraria.updater.DataResultDynamic

class PhoneBookNameComparator<T>
    : Comparator<T>
{
    override fun compare(a: T, b: T): Int {
        a as DataResultDynamic.DataItemDynamic
        val aval = "${a.getString("", "name")}${a.getString("", "surname")}"
        b as DataResultDynamic.DataItemDynamic
        val bval = "${b.getString("", "name")}${b.getString("", "surname")}"
        // The comparison is plain case-sensitive String order, so "AnnLee" sorts before "Annabel"
        // because 'L' comes before 'a'; a non-DataItemDynamic argument throws at the casts above.
        return aval compareTo bval
    }
}
