/*
 * Holds one tab's display and counter settings, with a hash built from every setting except the
 * creator view factory.
 */
package com.session.core.data

import android.content.Context
import android.view.View

import com.garraria.ArgumentHasher

class DataTab {
    var enabled = true
    var icon: Any? = null
    var text: String? = null
    var url: String? = null
    var counterOffsetX = 0
    var counterKeys: Array<String>? = null
    var storageCounterId: Int? = null
    var creator: ((Context)->View)? = null
    override fun hashCode(): Int {
        return ArgumentHasher.Get(text,icon,storageCounterId,counterKeys, counterOffsetX,url,enabled)
    }
}
