/*
 * A screen exposing its recycler list view and a setupList hook.
 */
package com.session.core.interfaces

import com.garraria.recycle.UIArrayRecycle

interface IScreenMySessia {

    val listView: UIArrayRecycle

    fun setupList()
}
