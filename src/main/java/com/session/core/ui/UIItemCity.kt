/*
 * Binds a city entry into a list row of fixed height. Tapping the row posts the stored city with
 * Events.eventSetCity.
 */
package com.session.core.ui

import android.content.Context
import com.session.core.Events
import com.session.core.data.DataResultCities
import com.garraria.EventsUtils
import com.garraria.RealSizes
import com.garraria.updater.ListVisualizer

class UIItemCity(context: Context) : UIItemPickPhoto(context), ListVisualizer.DataBinder<DataResultCities.DataCity> {

    internal lateinit var data: DataResultCities.DataCity

    init {
        // The listener reads data only at click time. setData must therefore run before the first
        // tap, or the unset lateinit field throws.
        setOnClickListener { EventsUtils.Event(Events.eventSetCity, data) }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(RealSizes.d50, MeasureSpec.EXACTLY))
    }

    override fun setData(position: Int, data: DataResultCities.DataCity) {

        this.data = data

        setData(data.name)

    }

}
