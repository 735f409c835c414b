/*
 * Draws the header row for a company. The row holds a circular logo, the company name, a downward
 * arrow and a divider line. Tapping it opens company selection, with a next parameter that leads
 * back to this profile page. onLayout places the arrow after the text's widest line.
 */
package com.session.profile.ui.company

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.session.core.drawable.BitmapPaintGetterView
import com.session.core.extensions.click
import com.session.core.extensions.getMaxLineWidth
import com.session.core.extensions.setBackgroundSafe
import com.session.core.runUrl
import com.session.core.ui.UICircleImage
import com.session.core.utils.BitmapHelper
import com.session.core.utils.PaintsSessia
import com.garraria.DrawableUtils
import com.garraria.RealSizes
import com.garraria.image.ImageLoader
import com.garraria.shorts.LPR
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.string

class UIViewCompanyTitle(context: Context) : RelativeLayout(context) {
    companion object{
        private val sizeImage = RealSizes.d60
        private val arrowSizeImage = RealSizes.d18
    }
    private val imageLogo = UICircleImage(context).apply {
        // The corner radius is half the image size, so the background is a full circle behind the
        // logo.
        setBackgroundSafe(DrawableUtils.Round(0xFFF5FAFF.toInt(), sizeImage / 2f))
    }
    private val textViewCompany = TextView(context).apply { PaintsSessia.SetAccentBlue(this, 18) }
    private val arrow = BitmapPaintGetterView(context).apply {
        // Rotating the right arrow by 90 degrees makes it point down.
        rotation = 90f
        getter.setResource("ic_arrow_right_svg", arrowSizeImage, 0xFF999999.toInt())
    }


    init {
        setBackgroundColor(Color.WHITE)
        addView(imageLogo, LPR.create(sizeImage, sizeImage).margins(RealSizes.d24, RealSizes.d10, 0, RealSizes.d10).get())
        // The d50 right margin leaves room for the arrow after the text.
        addView(textViewCompany, LPR.createMW().centerV().rightOf(imageLogo).margins(RealSizes.d16, 0, RealSizes.d50).get())
        // Only vertical centering is set here, and onLayout supplies the horizontal position.
        addView(arrow, LPR.create(arrowSizeImage, arrowSizeImage).centerV().get())
        addView(View(context).apply { setBackgroundColor(0xFFF2F2F2.toInt()) }, LPR.create(RealSizes.d1).get())
        click { runUrl("/company/select?next=/profile/my?page=/user/company") }
    }

    // Moves the arrow to just after the end of the company name.
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // super.onLayout has just laid the arrow out at its left edge, so this relative shift
        // lands it at an absolute offset. For example, with a text left of 100, a widest line of
        // 200 and d16 equal to 48, the arrow moves to 348.
        arrow.offsetLeftAndRight(textViewCompany.left + textViewCompany.getMaxLineWidth() + RealSizes.d16)
    }

    fun setCompany(data: DataResultDynamic){
        // apply returns the URL string, so the elvis branch runs only when there is no logo. It
        // then loads a placeholder built from the name, or from an empty string when the name is
        // missing.
        data.string("logo")?.apply {
            ImageLoader.Load(imageLogo, this)
        } ?: ImageLoader.Load(imageLogo, BitmapHelper.getPlaceholder(data.string("name")?:""))
        // A missing name leaves the text empty.
        textViewCompany.text = data.string("name")

    }
}
