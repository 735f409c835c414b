/*
 * Builds a screen that either creates a new community or edits an existing one, depending on
 * whether communityId is null. Each input widget writes its value into one shared
 * DataResultDynamic item under a fixed key whenever it changes. In edit mode, a request first
 * fills the widgets from the server's current record. The save button then sends that same item to
 * the add or edit endpoint. The same null check also picks the screen title and the in-app URL.
 */
package com.session.posts.ui.community

import android.content.Context
import android.graphics.Color
import android.widget.RelativeLayout

import androidx.annotation.Keep

import com.session.core.Events
import com.session.core.sendEvent
import com.session.core.components.setRequest
import com.session.core.dialog.showProgress
import com.session.core.extensions.Args
import com.session.core.extensions.addTextWatcher
import com.session.core.extensions.click
import com.session.core.extensions.getStr
import com.session.core.interfaces.api
import com.session.core.ui.UIEditor
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.UIButton
import com.session.core.ui.shell.nav.UILinear
import com.session.core.utils.PaintsSessia
import com.session.core.utils.imageselector.UISingleImageSelector
import com.garraria.RealSizes
import com.garraria.image.CropType
import com.garraria.shorts.LPL
import com.garraria.shorts.LPR
import com.garraria.updater.DataResultDynamic

@Keep
class UIScreenCommunityEdit(
    context: Context,
    private val communityId: Int? = null
) : BaseScreen(context) {

    /**
     * The color is kept both as a hex string and as its parsed Int. The string is stored into data
     * for new communities, and the Int tints the icon selectors.
     */
    private val defaultColor: String = "#FFFFFF"
    private val defaultColorInt: Int = Color.parseColor(defaultColor)
    /**
     * Collects every field that is sent on save. Its keys are camelCase, unlike the snake_case
     * keys read from the server response.
     */
    private val data = DataResultDynamic.DataItemDynamic()

    init {

        val titleEditor = UIEditor(context).apply {
            setupTheme(UIEditor.Theme.GRAYFORM)
            hintText = getStr("community_title")
            addTextWatcher { text -> data.setString(text.toString(), "title") }
        }

        // Both icon selectors use a square 1x1 crop, while the cover image selector below sets no
        // crop type and a larger size.
        val logoSelector = UISingleImageSelector(context).apply {
            size = 80
            cropType = CropType.RECT1x1
            PaintsSessia.SetAccent(titleText, 15)
            titleText.text = getStr("icon_for_the_posts")
            setBkgrColor(defaultColorInt)
            onChange = { img -> data.setString(img, "logo") }
        }

        val notificationLogoSelector = UISingleImageSelector(context).apply {
            size = 80
            cropType = CropType.RECT1x1
            PaintsSessia.SetAccent(titleText, 15)
            titleText.text = getStr("icon_for_the_notifications")
            setBkgrColor(defaultColorInt)
            onChange = { img -> data.setString(img, "notificationLogo") }
        }

        val imageLogoSelector = UISingleImageSelector(context).apply {
            size = 640
            PaintsSessia.SetAccent(titleText, 15)
            titleText.text = getStr("community_logo_image")
            onChange = { img -> data.setString(img, "logoImage") }
        }


        setBackgroundColor(Color.WHITE)


        // Edit mode loads the current record. The color found there only tints the two icon
        // selectors and is not copied into data, whereas a new community gets the default color
        // stored at once.
        if (communityId != null) {
            setRequest(api.communitiesApi.communityGet, Args(communityId)) { result ->

                result.getString(null, "color")?.let {
                    // an unparsable color keeps the default background
                    val color = try {
                        Color.parseColor(it)
                    } catch (ex: Throwable) {
                        null
                    }
                    if (color != null) {
                        logoSelector.setBkgrColor(color)
                        notificationLogoSelector.setBkgrColor(color)
                    }
                }

                // The title is written into data directly as well as into the editor, so data
                // holds it before any typing.
                result.getString(null, "title")?.let {
                    data.setString(it, "title")
                    titleEditor.setText(it)
                }

                // Image fields only update the selectors here; data receives an image only when a
                // selector's onChange fires.
                result.getString(null, "logo")?.let {
                    logoSelector.setImage(it)
                }
                result.getString(null, "notification_logo")?.let {
                    notificationLogoSelector.setImage(it)
                }
                result.getString(null, "logo_image")?.let {
                    imageLogoSelector.setImage(it)
                }

            }.setShowCacheUntilProgress(true)
        } else {
            data.setString(defaultColor, "color")
        }


        val uiLinear = UILinear

        uiLinear.addView(
            titleEditor,
            LPL.createMW().margins(RealSizes.d16, RealSizes.d16, RealSizes.d16, 0).get()
        )

        // The two icon selectors share a RelativeLayout and are placed side by side by their left
        // margins.
        val rl = RelativeLayout(context)
        uiLinear.addView(rl, LPL.createMW().get())
        rl.addView(
            logoSelector,
            LPR.create(RealSizes.d130, LPL.WRAP).margins(RealSizes.d11, RealSizes.d16, 0, 0).get()
        )
        rl.addView(
            notificationLogoSelector,
            LPR.create(RealSizes.d130, LPL.WRAP).margins(RealSizes.d150, RealSizes.d16, 0, 0).get()
        )

        uiLinear.addView(
            imageLogoSelector,
            LPL.create(RealSizes.d210, LPL.WRAP).margins(RealSizes.d11, RealSizes.d16, 0, RealSizes.d11).get()
        )


        UIButton.also {

            it.text = getStr("save")

            it.click {

                // A null communityId selects the add endpoint, and Args still carries that null id
                // along with data.
                val rq = if (communityId == null) {
                    api.communitiesApi.communityAdd
                } else {
                    api.communitiesApi.communityEdit
                }

                // On success, the result is flagged is_community and handed back through the
                // requestBack event.
                rq.showProgress(Args(communityId, data)) {
                    it.setBoolean(true, "is_community")
                    sendEvent(Events.requestBack, it)
                }

            }
        }
    }

    override fun getTitle(): CharSequence? = if (communityId == null) {
        getStr("create_community")
    } else {
        getStr("edit_community")
    }


    /**
     * For example, communityId 42 gives /community/edit/42.
     */
    override fun getInAppUrl(): String = if (communityId == null) {
        "/community/add"
    } else {
        "/community/edit/$communityId"
    }


}
