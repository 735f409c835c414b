/*
 * Shows up to three reward slots in one row, each holding an image and a caption taken from the
 * same index of the icon and name fields, which are split with splitTokenizer(';'). setData
 * refills every slot each time an item is bound. A tap on a slot reads the bound data again and
 * opens a message dialog with that slot's name, value and image. Slots past the end of the icon
 * list show no image and ignore taps.
 */
package com.session.reports.ui

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.session.core.dialog.DialogMessage
import com.session.core.drawable.DrawableLine
import com.session.core.drawable.DrawableSessiaGradient
import com.session.core.extensions.click
import com.session.core.extensions.setBackgroundSafe
import com.session.core.extensions.splitTokenizer
import com.session.core.ui.FitImageLayout
import com.session.core.utils.PaintsSessia
import com.garraria.CharsStyler
import com.garraria.RealSizes
import com.garraria.image.ImageLoader
import com.garraria.shorts.LPL
import com.garraria.shorts.LPR
import com.garraria.updater.BaseViewItem
import com.garraria.updater.DataResultDynamic

class UIItemReportReward(context: Context) : BaseViewItem<DataResultDynamic.DataItemDynamic>(context) {

    /**
     * The slot count is fixed at three, so entries after index 2 in the data are never displayed.
     */
    private val listImages: Array<RewardItemView>

    init {
        listImages = Array(3) { index ->
            RewardItemView(context).apply {
                // The id equals the slot index, the same index the click handler uses to pick list
                // entries.
                id = index
                click {
                    val links = data.getString("", "icon").splitTokenizer(';')

                    // A missing or empty icon entry makes the tap a no-op, so a slot without an
                    // image never opens a dialog.
                    val link = links.getOrNull(index) ?: return@click
                    if (link.isEmpty()) return@click

                    val names = data.getString("", "name").splitTokenizer(';')
                    val values = data.getString("", "value").splitTokenizer(';')

                    val style = CharsStyler.create()
                    val name = names.getOrNull(index)
                    name?.let { style.append(it, 16, Color.BLACK) }
                    // The line break is added only when both a name and a value exist. A name
                    // alone gives one line, a value alone gives one line, and both give two lines.
                    values.getOrNull(index)?.let { value ->
                        if (name != null) {
                            style.append("\n", 16, Color.BLACK)
                        }
                        style.append(value, 16, -0x666667)
                    }
                    val dialog = DialogMessage.show(context, null, style.get(), true, null) {

                    }
                    dialog.imageFrame.setBackgroundSafe(DrawableSessiaGradient().apply {
                        color1 = -0x39b415
                        color2 = -0xa1c26a
                        inWindow = false
                    })
                    dialog.setImageFrameHeight(RealSizes.d240)

                    ImageLoader.Load(dialog.imageView, link)
                }
            }
        }
        setBackgroundSafe(
            DrawableLine(
                RealSizes.d10,
                RealSizes.d10,
                true,
                0x44FFFFFF
            )
        )

        addView(LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL

            // A weight of 1 on each slot splits the row width into three equal parts.
            listImages.forEach { view ->
                addView(
                    view,
                    LPL.create()
                        .weight(1f)
                        .get()
                )
            }
            }, LPR.createWrap().get()
        )
    }

    companion object {
        val ActionRewardClicked: String = "UIItemReportRewardActionRewardClicked"
    }

    override fun setData(data: DataResultDynamic.DataItemDynamic) {
        val links = data.getString("", "icon").splitTokenizer(';')
        val names = data.getString("", "name").splitTokenizer(';')

        // Every slot is cleared before loading. When a row is rebound with a shorter list, the
        // leftover slots lose the previous item's image and get an empty caption.
        listImages.forEachIndexed { index, obj ->
            obj.image.Clear()
            links.getOrNull(index)?.let { ImageLoader.Load(obj.image, it) }
            obj.text.text = names.getOrNull(index) ?: ""
        }
    }

    class RewardItemView(context: Context) : RelativeLayout(context) {

        val image = FitImageLayout(context)
        val text = TextView(context).apply {
            PaintsSessia.SetWhite(this, 14)
            gravity = Gravity.CENTER
            maxLines = 4
            setPadding(0, 0, 0, RealSizes.d8)
        }

        init {
            addView(image, LPR.create(RealSizes.d140).margins(
                    RealSizes.d8,
                    RealSizes.d5,
                    RealSizes.d8,
                    0
                ).get()
            )
            // The caption fills the slot below a top margin equal to the image height, so the text
            // sits under the image.
            addView(text, LPR
                .create(LPR.MATCH.toInt(), LPR.MATCH.toInt())
                .marginTop(RealSizes.d140)
                .get()
            )
        }
    }
}
