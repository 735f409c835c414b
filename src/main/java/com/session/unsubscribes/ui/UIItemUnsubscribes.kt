/*
 * Row view for DataItemUnsubscribes, showing styled name text, an accent "cancel" label, and an
 * optional round user photo. Tapping cancel sends ActionDeleteUnsubscribe through performAction
 * for the hosting list to handle. Tapping the row opens a user link when hasUser is set. setData
 * reuses one LayoutParams object to move the text right of the photo or back to the edge.
 */
package com.session.unsubscribes.ui

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.RelativeLayout
import com.session.core.runUrl
import com.session.core.extensions.click
import com.session.core.extensions.gone
import com.session.core.extensions.performAction
import com.session.core.extensions.str
import com.session.core.extensions.visible
import com.session.core.ui.UICircleImage
import com.session.core.utils.BitmapHelper
import com.session.core.utils.PaintsSessia
import com.garraria.RealSizes
import com.garraria.shorts.LPR
import com.garraria.updater.BaseViewItem

class UIItemUnsubscribes(context:Context):BaseViewItem<DataItemUnsubscribes>(context)
{
    private val lpr:RelativeLayout.LayoutParams

    private val imageUser:UICircleImage

    init
    {
        // These params are kept once because setData changes their left margin and assigns them
        // back on every bind.
        lpr = getTextViewDemo().layoutParams as RelativeLayout.LayoutParams
        imageUser = UICircleImage(context)
        setBackgroundColor(Color.WHITE)
        PaintsSessia.SetBlack(textViewDemo, textSize)
        PaintsSessia.SetAccent(textViewValueDemo, 14)
        textViewValueDemo.text = "cancel".str
        textViewValueDemo.click{performAction(this@UIItemUnsubscribes, ActionDeleteUnsubscribe)}
        click{

            // The second record is preferred when present. Nothing opens if the chosen record has
            // no id.
            if (data.hasUser)
            {
                (data.rawData2 ?: data.rawData).getInteger(null, "id")?.let {runUrl("/user/$it")}
            }
        }

        minimumHeight = RealSizes.d50

        val size = RealSizes.d40

        addView(imageUser, LPR.create(size, size).margins(RealSizes.d16).centerV().get())
    }

    override fun setData(data:DataItemUnsubscribes)
    {
        // With a photo, the text starts at d66, past the d40 image and its d16 margin. Without
        // one, it starts at d16.
        lpr.leftMargin = if (data.hasUser)RealSizes.d66 else RealSizes.d16
        if (data.hasUser)
        {
            imageUser.visible()

            (data.rawData2 ?: data.rawData).let {
                // The photo is taken from the same record the click handler uses.
                BitmapHelper.Load(imageUser, it.getString(null, "name"),   it.getString(null, "surname"), it.getString(null, "photo"))
            }
        }
        else imageUser.gone()

        textViewDemo.layoutParams = lpr
        textViewDemo.text = data.createText()
        // Rows built with hasAction false hide the cancel label, so that row cannot raise the
        // delete action.
        textViewValueDemo.visibility = if (!data.hasAction)View.GONE else View.VISIBLE
    }

    companion object
    {
        private const val textSize = 15

        // Key matched by UIPageUnsubscribesCompanies when it registers its delete listener.
        val ActionDeleteUnsubscribe = "ActionDeleteUnsubscribe"
    }
}
