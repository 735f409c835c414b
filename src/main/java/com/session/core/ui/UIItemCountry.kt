/*
 * Shows a country row: a small rounded image box on the left, with the country's text placed to
 * its right by relative layout rules. setData fills both parts from a DataCountries.DataCountry.
 */
package com.session.core.ui

import android.annotation.SuppressLint
import android.content.Context
import android.widget.TextView
import androidx.annotation.Keep
import com.session.core.data.DataCountries
import com.session.core.extensions.setBackgroundSafe
import com.session.core.utils.PaintsSessia
import com.garraria.DrawableUtils
import com.garraria.RealSizes
import com.garraria.image.ImageLoader
import com.garraria.shorts.LPR
import com.garraria.ui.ImageLayout
import com.garraria.updater.BaseViewItem

@Keep
class UIItemCountry(context: Context) : BaseViewItem<DataCountries.DataCountry>(context) {

    @SuppressLint("ResourceType")
    private val textSymbol = ImageLayout(context)
            .also {
                // The fixed id lets textName's layout params position it with rightOf this view.
                it.id = 1011
                it.setBackgroundSafe(DrawableUtils.Round(0xFFF5FAFF.toInt(), RealSizes.f5))
            }
            .also { addView(it, LPR.create(RealSizes.d36, RealSizes.d27).margins(RealSizes.d16, RealSizes.d8, 0, RealSizes.d8).get()) }

    private val textName: TextView = TextView(context)
            .also {
                PaintsSessia.SetBlack(it, 15)
            }.also { addView(it, LPR.createWrap().rightOf(textSymbol.id).margins(RealSizes.d16, 0, RealSizes.d16).centerV().get()) }

    override fun setData(data: DataCountries.DataCountry) {

        // A country without an icon clears the box. This way it never keeps an image loaded by an
        // earlier setData call.
        if (data.icon == null)
            textSymbol.Clear()
        else ImageLoader.Load(textSymbol, data.icon)

        // The label is whatever DataCountry's toString returns.
        textName.text = data.toString()

    }

}
