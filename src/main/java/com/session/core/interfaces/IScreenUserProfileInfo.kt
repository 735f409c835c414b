/*
 * Same shape as IScreenMySessia: a recycler list view plus setupList.
 */
package com.session.core.interfaces

import com.garraria.recycle.UIArrayRecycle

interface IScreenUserProfileInfo {

    val listView: UIArrayRecycle

    fun setupList()
}
