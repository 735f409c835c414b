/*
 * Models one unsubscribe row for the list, which is rendered by UIItemUnsubscribes through the
 * RegisteredView annotation. It wraps one record or a pair of dynamic records. The id identifies
 * the row, while the modify id also covers the content and flags, so a change to any of them
 * counts as a modification.
 */
package com.session.unsubscribes.ui

import android.graphics.Typeface
import com.session.core.extensions.str
import com.session.core.utils.FioHelper
import com.garraria.ArgumentHasher
import com.garraria.CharsStyler
import com.garraria.updater.DataResultDynamic.DataItemDynamic
import com.garraria.updater.IListRequest.IdentifiedItem
import com.garraria.updater.ListVisualizer

@ListVisualizer.RegisteredView(view = UIItemUnsubscribes::class)
class DataItemUnsubscribes constructor(val provider:String, val rawData:DataItemDynamic, val rawData2:DataItemDynamic? = null, val hasAction:Boolean = true, val hasUser:Boolean = false):IdentifiedItem
{
    // The provider string and both record ids go into the hash. A missing second record
    // contributes null.
    override fun getId():Int = ArgumentHasher.Get(provider, rawData.getInteger(null, "id"), rawData2?.getInteger(null, "id"))

    override fun getModifyId():Int = ArgumentHasher.Get(rawData, rawData2, hasAction, hasUser)

    fun createText():CharSequence
    {
        val fio = FioHelper.getFio(rawData.getString(null, "name"), rawData.getString(null, "surname"))
        val fio2 = if (rawData2 != null)FioHelper.getFio(rawData2.getString(null, "name"), rawData2.getString(null, "surname"))else null

        // With a second name, the template's %0 gets that name in bold and %1 gets the first name
        // in regular weight. Otherwise the first record's name is shown unstyled.
        return if (fio2 != null)
        {
            CharsStyler.create("unsubscribes_user_in_store".str).replace("%0", fio2, -1, null, Typeface.BOLD).replace("%1", fio, -1, null, 0).get()
        }
        else CharsStyler.create(fio).get()
    }
}
