/*
 * Builds and fills the header row for a lesson folder. At the top is a fixed-height image, with a
 * shade and a title block with a buy button laid over it. Below come a details text, a decorative
 * bar and an optional description box. The view tree is built once in init, and setData rewrites
 * the texts, the image and visibility from a DataFolderHeader. A wholesalePrice of -1 means no
 * price is shown. onLayout re-positions the title block after the base layout.
 */
package com.session.lessons.ui.lessons2

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.session.core.AppConst
import com.session.core.extensions.click
import com.session.core.extensions.getStr
import com.session.core.extensions.performAction
import com.session.core.extensions.gone
import com.session.core.extensions.setBackgroundSafe
import com.session.core.extensions.visible
import com.session.core.utils.PaintsSessia
import com.session.lessons.LessonHelper
import com.session.lessons.LessonsResourceIds
import com.garraria.CharsStyler
import com.garraria.DrawableUtils
import com.garraria.RealSizes
import com.garraria.image.ImageLoader
import com.garraria.shorts.LPL
import com.garraria.shorts.LPR
import com.garraria.strings.TextUtils2
import com.garraria.ui.ImageLayout
import com.garraria.updater.BaseViewItem
import java.util.Locale

@SuppressLint("ClickableViewAccessibility", "ResourceType")
class UIItemFolderHeader(context: Context) : BaseViewItem<DataFolderHeader>(context) {
    private val image: ImageLayout
    val viewImageShade: ImageView
    val linearTitle: LinearLayout
    private val title: TextView
    private val button: TextView
    private val details: TextView

    private val description: TextView
    private val descriptionContainer: LinearLayout

    /**
     * Used for the image, the shade, the details top margin and the onLayout offset, so changing
     * it keeps all of them aligned.
     */
    private val imageHeight = RealSizes.d200
    private val decorBarColor = -0x191906

    init {
        image = ImageLayout(context).apply {
            // These ids give below() rules something to refer to; details (104) and barDecoration1
            // (106) are the ones referenced.
            id = 101
            setBackgroundColor(-0x111112)
        }
        viewImageShade = ImageView(context).apply {
            setBackgroundColor(0x33000000)
        }
        linearTitle = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
        }
        title = TextView(context).apply {
            id = 102
            gravity = Gravity.CENTER
            setPadding(0, 0, 0, RealSizes.d10)
            setShadowLayer(RealSizes.f1, RealSizes.f1, RealSizes.f1, 0x66000000)
        }
        button = TextView(context).apply {
            id = 103
            text = getStr("market_buy_button")
            gravity = Gravity.CENTER
            PaintsSessia.SetWhite(this, 18)
            setBackgroundSafe(DrawableUtils.Round(AppConst.ColorButton, RealSizes.f4))
            // The click performs the buy action on the whole item view, not on the button.
            click {
                this@UIItemFolderHeader.performAction(LessonHelper.actionBuyTopic)
            }
        }
        details = TextView(context).apply {
            id = 104
            gravity = Gravity.CENTER_HORIZONTAL
            PaintsSessia.SetBlack(this, 12)
        }

        description = TextView(context).apply {
            id = 105
            PaintsSessia.SetBlack(this, 14)
        }
        descriptionContainer = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.WHITE)
        }

        val barDecoration1 = View(context).apply {
            id = 106
            setBackgroundColor(decorBarColor)
        }
        val barDecoration2 = View(context).apply {
            setBackgroundColor(decorBarColor)
        }

        descriptionContainer.addView(description, LPL.createWrap().margins(RealSizes.d16, RealSizes.d16, RealSizes.d16, RealSizes.d16).get())
        // The second bar sits inside the description container, so it is hidden together with the
        // description.
        descriptionContainer.addView(barDecoration2, LPL.create(RealSizes.d5).get())
        setBackgroundColor(Color.WHITE)
        addView(image, LPR.create(imageHeight).get())
        addView(viewImageShade, LPR.create(imageHeight).get())
        addView(linearTitle, LPR.createMW().margins(RealSizes.d24, 0, RealSizes.d24).get())
        linearTitle.addView(title, LPR.createMW().marginTop(RealSizes.d10).get())
        linearTitle.addView(button, LPR.create(RealSizes.d40).marginTop(RealSizes.d24).get())

        // details has no below() rule; its top margin of imageHeight plus d16 is what places it
        // under the image.
        addView(
            details, LPR.createWrap().centerH().margins(
                RealSizes.d40, imageHeight + RealSizes.d16, RealSizes.d40, RealSizes.d16
            ).get(),
        )

        addView(barDecoration1, LPR.create(RealSizes.d5).below(details.id).get())
        addView(descriptionContainer, LPR.createMW().below(barDecoration1.id).get())
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // After super.onLayout places linearTitle with no top margin, it is shifted down by half
        // the leftover height. With imageHeight 600 and a block 300 tall, it moves down 150,
        // leaving 150 above and below. A block taller than the image gives a negative, upward
        // shift.
        super.onLayout(changed, left, top, right, bottom)
        // Center the title block vertically over the image
        linearTitle.offsetTopAndBottom((imageHeight - linearTitle.measuredHeight) / 2)
    }

    override fun setData(data: DataFolderHeader) {
        // A null image clears the view, so no picture from an earlier setData stays visible.
        if (data.image != null) ImageLoader.Load(image, LessonHelper.getImageUrl(data.image))
        else image.Clear()
        title.text = CharsStyler.create()
            .append(data.name, 20, -0x1).apply {
                // With a price, a second line shows the bold price followed by the balance icon. A
                // price of -1 leaves only the name.
                if (data.wholesalePrice != -1) {
                    append("\n", 20, -0x1)
                    appendBold(data.wholesalePrice.toString(), 20, -0x1)
                    append("  ", 20, 0)
                    append(
                        DrawableUtils.Icon(
                            LessonsResourceIds.sessia_balance,
                            RealSizes.d32,
                            RealSizes.d32,
                            RealSizes.d6
                        )
                    )
                }
            }
            .get()
        // The lesson count replaces the %@ placeholder, and the whole text is then uppercased.
        var txtLessons = getStr("ui_item_lessons2_folder_header_number_of_lessons")
            .replace("%@", data.totalLessonCount.toString(), ignoreCase = true)
        txtLessons = txtLessons.uppercase(Locale.getDefault())
        details.text = CharsStyler.create()
            .apply {
                // Only a priced, unpassed folder shows the price comparison. With sumLessonPrice
                // 800 and wholesalePrice 500, a struck-through 800 line comes before a larger bold
                // 500. Each number is followed by a word from TextUtils2.plurals, given that count
                // and three forms.
                if (data.wholesalePrice != -1 && !data.isPassed) {
                    append("$txtLessons\n", 12, -0x1000000)
                    append(getStr("ui_item_lessons2_folder_header_sum_price_intro") + " ", 12, -0x1000000)
                    appendStrike("${data.sumLessonPrice} ${TextUtils2.plurals(data.sumLessonPrice, getStr("session_1x"), getStr("session_2x"), getStr("session_5x"))}\n", 12, -0x2aa8bb)
                    appendBold("${data.wholesalePrice} ${TextUtils2.plurals(data.wholesalePrice, getStr("session_1x"), getStr("session_2x"), getStr("session_5x"))}", 18, -0x6d991c)
                } else {
                    // In every other case the lesson count is shown larger, and a passed folder
                    // adds the test-passed line.
                    append(txtLessons, 14, -0x1000000)
                    if (data.isPassed) {
                        append("\n", 12, 0)
                        append(LessonHelper.getTestPassedString())
                    }
                }
            }.get()

        // The buy button is shown only when a price exists, that is when it is not -1.
        if (data.wholesalePrice == -1) button.gone()
        else button.visible()
        // A non-null description shows the box with its text. A null description hides the whole
        // box, and the old text stays in the hidden TextView.
        data.description?.let {
            descriptionContainer.visible()
            description.text = it
        }
        if (data.description == null) {
            descriptionContainer.gone()
        }
    }
}
