/*
 * Renders a friend-request card with a title carrying the total count and a counter bubble, a link
 * to the full request list, the requester's avatar and name, and accept and hide buttons. setData
 * fills every text and image from the bound dynamic item. The avatar click reads the item held in
 * data at click time, not a copy taken in setData. The two buttons raise named actions on the row
 * itself for an outer handler to process, and onLayout runs after each layout pass to line the
 * counter bubble up with the title.
 */
package com.session.friends.ui.items

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.widget.LinearLayout
import android.widget.TextView
import com.session.core.UIButtonGradientSmallSmall
import com.session.core.Urls
import com.session.core.extensions.click
import com.session.core.extensions.getStr
import com.session.core.extensions.performAction
import com.session.core.interfaces.counters
import com.session.core.runUrl
import com.session.core.ui.UICircleImage
import com.session.core.utils.BitmapHelper
import com.session.core.utils.FioHelper
import com.session.core.utils.PaintsSessia
import com.garraria.CharsStyler
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.shorts.LPL
import com.garraria.shorts.LPR
import com.garraria.updater.BaseViewItem
import com.garraria.updater.DataResultDynamic

@SuppressLint("ResourceType", "SetTextI18n")
class UIItemCardFriendRequestRow(context: Context) :
    BaseViewItem<DataResultDynamic.DataItemDynamic>(context) {

    private val textTitle = TextView(context).apply {
        PaintsSessia.SetBlack(this, 15)
    }
    private val showAllButton = TextView(context).apply {
        setPadding(RealSizes.d8, RealSizes.d8, RealSizes.d16, RealSizes.d8)
        Paints.SetText(this, "OpenSans-Regular.ttf", 14, 0xFF4DABFF.toInt())
        // Opens the requests list through a fixed path, whatever item the row holds.
        click {
            Urls.runAnyUrl(context, "/friends/requests")
        }
        text = getStr("show_all_button_title")
    }
    private val image = UICircleImage(context).apply {
        // Reads the id when clicked. A null result opens nothing, and otherwise an id of 42
        // becomes the path /user/42.
        click {
            data.getInteger(null, "id")?.let {
                "/user/$it".runUrl()
            }
        }

    }
    private val textName = TextView(context).apply {
        Paints.SetText(this, "OpenSans-SemiBold.ttf", 14, Color.BLACK)
    }
    private val buttonHide = UIButtonGradientSmallSmall(context).apply {
        text = getStr("hide")
        setStrokeColor()
        click {
            // The qualified this makes the row, not the button that the apply block targets, the
            // source of the action.
            this@UIItemCardFriendRequestRow.performAction("UIScreenFriendRequestsActionRejectRequestClicked")
        }
    }
    private val buttonAccept = UIButtonGradientSmallSmall(context).apply {
        text = getStr("accept")
        click {
            // Accept is raised on the row in the same way, so one handler can tell the two choices
            // apart by action name alone.
            this@UIItemCardFriendRequestRow.performAction("UIScreenFriendRequestsActionAcceptRequestClicked")
        }
    }

    /**
     * Filled from a shared counter key in setData, not from this row's data.
     */
    private val viewCounter = counters.createViewDrawableCounterBubble(context)

    init {
        setBackgroundColor(Color.WHITE)
        addView(
            textTitle,
            LPR.createWrap().margins(RealSizes.d16, RealSizes.d16).get()
        )
        addView(
            viewCounter,
            LPR.createWrap().rightOf(textTitle)
                .margins(RealSizes.d5).get()
        )
        addView(
            showAllButton,
            LPR.createWrap().marginTop(RealSizes.d8).right().get()
        )
        addView(
            image,
            LPR.create(RealSizes.d72, RealSizes.d72)
                .below(textTitle)
                .margins(RealSizes.d16, RealSizes.d16, 0, RealSizes.d16).get()
        )
        addView(
            textName,
            LPR.createWrap().rightOf(image).below(textTitle)
                .margins(
                    RealSizes.d16, RealSizes.d18,
                    RealSizes.d8
                ).get()
        )
        // Accept and hide each get weight 1, so they share the width equally, and their 5-unit
        // inner margins add up to a 10-unit gap between them.
        addView(LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            addView(buttonAccept, LPL.createMW().weight(1f).marginRight(RealSizes.d5).get())
            addView(buttonHide, LPL.createMW().weight(1f).marginLeft(RealSizes.d5).get())
        },
            LPR.createMW().rightOf(image).below(textName).margins(
                RealSizes.d16, RealSizes.d10,
                RealSizes.d16
            ).get()
        )
    }

    /**
     * The parent layout runs first so the title and bubble have their final top and height. For
     * example, a title at top 48 with height 40 and a bubble 20 high give a translation of 48 +
     * (40 - 20) / 2 = 58.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Center the counter bubble vertically against the title
        viewCounter.translationY =
            textTitle.top + ((textTitle.height - viewCounter.height) / 2f)
    }

    override fun setData(data: DataResultDynamic.DataItemDynamic) {
        textTitle.text = CharsStyler.create().append(getStr("friend_requests_title"))
            .apply {
                // The gray count is added only when total is present, so a total of 3 shows the
                // localized heading, two spaces and 3.
                data.getInteger(null, "total")?.let {
                    append("  $it", 15, 0xFF999999.toInt())
                }
            }.get()
        val name = data.getString(null, "name")
        val surname = data.getString(null, "surname")
        val photo = data.getString(null, "photo")
        // Name, surname and photo are passed on as read, and any of them may be null.
        BitmapHelper.Load(image, name, surname, photo)
        textName.text = CharsStyler.create().appendBold(FioHelper.getFio(name, surname)).get()
        // The bubble is bound to a fixed counter key, so it shows the same count whatever item the
        // row holds.
        viewCounter.setKeyData("friend_requests_count")
    }


}
