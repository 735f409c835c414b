/*
 * Keeps an open flag and the loaded history rows for each type id, in two sparse maps.
 */
package com.session.mlm_privilege.ui

import android.util.SparseArray
import android.util.SparseBooleanArray

class PrivilegeStateHistory {
    @JvmField
    val mapState = SparseBooleanArray()
    @JvmField
    val mapHistories = SparseArray<List<Any>>()
}
