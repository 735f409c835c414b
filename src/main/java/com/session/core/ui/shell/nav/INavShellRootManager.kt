/*
 * Subclasses supply tabs, and the first read is cached for URL lookups until cleanCache clears it
 * and runs the onCleanCache hook.
 */
package com.session.core.ui.shell.nav

import com.session.core.data.DataTab

abstract class INavShellRootManager {

    abstract val tabs:List<DataTab>

    private var cache:List<DataTab>?=null
    internal fun cleanCache(){
        cache = null
        onCleanCache()
    }
    open fun onCleanCache(){}

    fun containUrl(url: String):Boolean{
        // Exact URL match against the cached tabs, not a fresh read of tabs.
        return tabsInternal.find { it.url == url }!=null
    }
    internal val tabsInternal:List<DataTab> get() {
        return cache?:tabs.also { cache = it }
    }

    open val firstIndex:Int get() = 0
}
