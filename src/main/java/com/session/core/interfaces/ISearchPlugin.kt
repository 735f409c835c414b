/*
 * Declares a search plugin with a sort key, title, icon and url, with isActive defaulting to true.
 */
package com.session.core.interfaces

interface ISearchPlugin {
    companion object {
        val PostSort = 0
        val CommunitySort = 5
        val PeopleSort = 10
        val ShopSort = 20
        val PartnerSort = 30
    }

    val  sort: Int
    val title: String
    val icon: String
    val url: String

    val isActive: Boolean get() = true
}
