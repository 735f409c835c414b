/*
 * A profile status screen with a multi-line editor capped at 150 characters, an info line and a
 * bottom OK button. On creation it binds to the profile request and fills the editor with the
 * current status, showing cached data until the request finishes. OK runs save. Save compares the
 * editor text, null when empty, with the cached status, and then sends an update, sends a delete,
 * or just navigates back.
 */
package com.session.status_editor

import android.content.Context
import android.graphics.Color
import android.text.InputFilter
import android.widget.TextView
import com.session.core.Events
import com.session.core.UIButtonGradient
import com.session.core.api.requestProfile
import com.session.core.components.setRequest
import com.session.core.dialog.showProgress
import com.session.core.extensions.click
import com.session.core.extensions.getStr
import com.session.core.extensions.notEmpty
import com.session.core.interfaces.api
import com.session.core.sendEvent
import com.session.core.ui.UIEditor
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.getUIBottomFrame
import com.session.core.ui.shell.nav.getUILinear
import com.session.core.utils.PaintsSessia
import com.garraria.RealSizes
import com.garraria.shorts.LPL
import com.garraria.shorts.LPR
import com.garraria.updater.Request
import java.util.Locale

class UIScreenProfileStatus(context: Context) : BaseScreen(context) {
    override fun getTitle(): CharSequence? = getStr("about_me_briefly")

    /**
     * The in-app URL is empty; the screen registered for "/profile/status" is
     * UIScreenProfileStatusV2.
     */
    override fun getInAppUrl(): String = ""

    private val editText=UIEditor(context).apply{
        setupGrayFormColors()
        PaintsSessia.SetBlack(this,18)
        this.hintText=getStr("about_me_briefly_hint")
        // The input is multi-line, and the length filter stops the text at 150 characters.
        setSingleLine(false)
        filters = arrayOf<InputFilter>(
            InputFilter.LengthFilter(
                150
            )
        )
    }

    private val textInfo=TextView(context).apply{
        PaintsSessia.SetBlack(this,14)
        text=getStr("about_me_briefly_info")
    }

    private val linear=getUILinear()

    init {
        setBackgroundColor(Color.WHITE)

        linear.addView(editText, LPL.createMW().margins(
            RealSizes.d20, RealSizes.d20, RealSizes.d20).get())
        linear.addView(textInfo, LPL.createMW().margins(RealSizes.d20,RealSizes.d16,
            RealSizes.d20).get())

        val frame=getUIBottomFrame()
        frame.addView(UIButtonGradient(context).apply {
            text=getStr("ok").uppercase(Locale.getDefault())
            click {
                save()
            }
        }, LPR.createMW().margins(RealSizes.d16, RealSizes.d10,
            RealSizes.d16, RealSizes.d10).get())

        // When profile data arrives, onSetValue replaces whatever the editor holds, and a null
        // status becomes an empty editor.
        setRequest(requestProfile, Request.EmptyArgs,
            onSetValue = {
                editText.setText(it.profileStatus ?: "")
            }).setShowCacheUntilProgress(true)
    }

    // Sends the new status, or deletes it when empty; goes back without a request if nothing changed
    private fun save(){
        val txt= notEmpty(editText.text.toString())
        // Equal values skip the request. For example, a cached "Hi" with "Hi" in the editor, or a
        // null cache with an empty editor, goes straight back.
        if ((txt!=requestProfile.cacheData?.profileStatus)) {
            showProgress(
                if (txt != null) requestProfile else api.userApi.deleteProfileStatus, if (txt != null) requestProfile.ArgsStatus(
                    txt
                ) else Request.EmptyArgs, callback = {
                    if (txt == null) {
                        // After a delete, the cache is cleared here so a later comparison sees
                        // null. After an update, this callback does not touch the cache.
                        requestProfile.cacheData?.profileStatus = null
                    }
                    sendEvent(Events.requestBack)
                })
        }else{
            sendEvent(Events.requestBack)
        }
    }
}
