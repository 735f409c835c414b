/*
 * Shows a row of two equally weighted folder cards, each with an image, a name and an optional
 * status line, and reports taps as DataFolderPair.ActionClickFolder with the tapped folder. The
 * init block builds both cards once and ties each one to a fixed list index, 0 for the left card
 * and 1 for the right. setData later fills the cards by the same position, so the order of cards
 * in linearContainer and the order of the list must match. A card whose entry is missing is hidden
 * but still holds its half of the row.
 */
package com.session.lessons.ui.lessons2

import android.content.Context
import android.graphics.Color
import android.text.Spanned
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.session.core.extensions.click
import com.session.core.extensions.gone
import com.session.core.extensions.getChildren
import com.session.core.extensions.invisible
import com.session.core.extensions.performAction
import com.session.core.extensions.setBackgroundSafe
import com.session.core.extensions.setClipToOutlineSafe
import com.session.core.extensions.elevationSafe
import com.session.core.extensions.visible
import com.session.lessons.LessonHelper
import com.garraria.DrawableUtils
import com.garraria.RealSizes
import com.garraria.image.ImageLoader
import com.garraria.shorts.LPL
import com.garraria.shorts.LPR
import com.garraria.ui.ImageLayout
import com.garraria.updater.BaseViewItem
import com.garraria.updater.DataResultDynamic
import com.session.core.utils.PaintsSessia

/*
 Row of two folder cards side by side; a card stays invisible when the pair has no item for it.
*/
class UIItemFolderPair(context: Context) : BaseViewItem<DataFolderPair>(context) {

    /**
     * Card view: a rounded white tile with a shadow, with the image clipped to the rounded
     * outline.
     */
    inner class FolderPairItemView : RelativeLayout {

        val itemImage: ImageLayout
        val itemTitle: TextView
        val itemOptions: TextView

        /**
         * Stacks the children through below rules: a 140-high image on top, a 60-high title under
         * it, and the options line wrapped under the title.
         */
        constructor(context: Context) : super(context) {
            itemImage = ImageLayout(context)
            itemImage.setBackgroundColor(0xffeeeeee.toInt())
            itemTitle = TextView(context)
            itemTitle.gravity = Gravity.CENTER_VERTICAL
            PaintsSessia.SetBlack(itemTitle, 14)
            itemOptions = TextView(context)
            itemOptions.setPadding(0, 0, 0, RealSizes.d8)
            elevationSafe(RealSizes.f8)
            setClipToOutlineSafe(true)
            setBackgroundSafe(DrawableUtils.Round(Color.WHITE, RealSizes.f5))
            this.addView(itemImage, LPR.create(RealSizes.d140).get())
            this.addView(
                    itemTitle,
                    LPR.create(RealSizes.d60).below(itemImage).margins(RealSizes.d12, RealSizes.d8, RealSizes.d12, RealSizes.d8)
                            .get()
            )
            this.addView(
                    itemOptions,
                    LPR.createWrap()
                            .below(itemTitle).margins(RealSizes.d12, 0, 0, RealSizes.d8).get()
            )
        }
    }

    private val linearContainer: LinearLayout

    init {

        linearContainer = LinearLayout(context)
        linearContainer.orientation = LinearLayout.HORIZONTAL
        this.setBackgroundColor(0xfff5faff.toInt())

        val view1 = FolderPairItemView(context)
        // The entry is looked up when the card is tapped, not when it is built, so a recycled row
        // reports the folder bound at that moment; a tap on an empty slot does nothing.
        view1.click {
            val value = data.list.getOrNull(0)
            if (value != null) {
                this@UIItemFolderPair.performAction(DataFolderPair.ActionClickFolder, value)
            }
        }
        linearContainer.addView(
                view1,
                LPL.create().weight(1f).margins(RealSizes.d8, RealSizes.d4, RealSizes.d4, RealSizes.d8).get()
        )

        val view2 = FolderPairItemView(context)
        view2.click {
            val value = data.list.getOrNull(1)
            if (value != null) {
                this@UIItemFolderPair.performAction(DataFolderPair.ActionClickFolder, value)
            }
        }
        linearContainer.addView(
                view2,
                LPL.create().weight(1f).margins(RealSizes.d4, RealSizes.d4, RealSizes.d8, RealSizes.d8).get()
        )

        this.addView(linearContainer, LPR.createMatch().get())
    }

    /**
     * Picks the status line: the passed string when every available lesson is passed, no line when
     * wholesalePrice is absent or -1 (getInteger then returns the -1 default), and the price text
     * otherwise.
     */
    private fun getOptionText(lessonFolder: DataResultDynamic.DataItemDynamic): Spanned? {
        val text = if (lessonFolder.isAllPassed() == true) {
            LessonHelper.getTestPassedString()
        } else if(lessonFolder.getInteger(-1,"wholesalePrice") == -1){

            null
        }
        else {
            LessonHelper.getPriceText(lessonFolder)
        }
        return text
    }

    /**
     * True only when there is at least one available lesson and the passed count equals it: 5 and
     * 5 gives true, 5 and 3 gives false, and 0 and 0 gives false, so an empty folder never reads
     * as passed.
     */
    private fun DataResultDynamic.DataItemDynamic.isAllPassed(): Boolean {
        val availableLessons = getInteger(0, "availableLessonCount")
        return availableLessons > 0 && availableLessons == getInteger(0, "passedLessonCount")
    }


    /**
     * Children are matched to list entries by position, so with a one-entry list the right card
     * becomes invisible; it keeps its weighted space and the left card stays at half width.
     */
    override fun setData(data: DataFolderPair) {
        for ((index, value) in linearContainer.getChildren().withIndex()) {
            if (value !is FolderPairItemView) {
                continue
            }
            value.apply {
                val lesson = data.list.getOrNull(index)
                if (lesson != null) {
                    // A recycled card may have been hidden by an earlier bind, so its visibility
                    // is restored each time.
                    visible()
                    ImageLoader.Load(this.itemImage, LessonHelper.getImageUrl(lesson))
                    this.itemTitle.text = lesson.getString("", "name")
                    val optionText = getOptionText(lesson)
                    if (optionText != null) {
                        this.itemOptions.visible()
                        this.itemOptions.setText(optionText)
                    }
                    if (optionText == null) {
                        this.itemOptions.gone()
                    }
                }
                if (lesson == null){
                    this.invisible()
                }
            }
        }
    }
}
