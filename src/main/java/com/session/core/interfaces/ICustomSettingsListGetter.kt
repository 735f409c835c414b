/*
 * Exposes an optional ArrayList of DataItemSetting entries supplied by an implementer.
 */
package com.session.core.interfaces

interface ICustomSettingsListGetter {
    val list: ArrayList<DataItemSetting>?
}
