package com.session.parse.ui

import com.garraria.updater.DataResultDynamic

class AllFilesComparator : Comparator<Any> {
    override fun compare(o1: Any, o2: Any): Int {
        // Any element that is not a DataItemDynamic makes the cast throw ClassCastException, so
        // only lists of these items may be sorted.
        val item1 = o1 as DataResultDynamic.DataItemDynamic
        val item2 = o2 as DataResultDynamic.DataItemDynamic
        // Entries with a storage are lifted above all others; within each group the newest comes first
        val time1 = (if (item1.getBoolean(false, "hasStorage")) 10_000_000_000L else 0) + item1.getLong(0, "timestamp")
        val time2 = (if (item2.getBoolean(false, "hasStorage")) 10_000_000_000L else 0) + item2.getLong(0, "timestamp")

        // Arguments are swapped so the larger key sorts first.
        return compareValues(time2, time1)
    }
}
