/*
 * The profile status screen opened for "/profile/status". Its top frame holds the editor, an info
 * text, a tinted separator strip and a suggestions caption. Below them sits a list of suggested
 * statuses taken from the user API. Tapping a suggestion stores its id in the list's tag, reloads
 * the list and copies the suggestion's text into the editor. The editor is also filled from the
 * profile request, and the button runs save. The companion object registers the row view for the
 * suggestions' subtype.
 */
package com.session.status_editor

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.text.InputFilter
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.session.core.Events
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
import com.session.core.ui.shell.nav.getUIButton
import com.session.core.ui.shell.nav.getUIRecycle
import com.session.core.ui.shell.nav.getUITopFrame
import com.session.core.utils.PaintsSessia
import com.garraria.RealSizes
import com.garraria.shorts.LPL
import com.garraria.updater.DataResultDynamic.DataItemDynamic
import com.garraria.updater.ListVisualizer
import com.garraria.updater.Request
import com.garraria.updater.int_
import com.garraria.updater.string

@SuppressLint("SetTextI18n")
class UIScreenProfileStatusV2(context: Context) : BaseScreen(context) {
    override fun getTitle(): CharSequence = getStr("about_me_briefly")

    /**
     * This matches the path that ModuleLoader registers for this class.
     */
    override fun getInAppUrl(): String = "/profile/status"

    private val editText=UIEditor(context).apply{
        setupBlackColors()
        PaintsSessia.SetBlack(this,18)
        this.hintText=getStr("about_me_briefly_hint")
        setSingleLine(false)
        // This is the same 150-character cap as the other status screen.
        filters = arrayOf<InputFilter>(
            InputFilter.LengthFilter(
                150
            )
        )
    }

    init {
        setBackgroundColor(Color.WHITE)

        val linear = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            val textInfo=TextView(context).apply {
                PaintsSessia.SetBlack(this,14)
                text=getStr("about_me_briefly_info")
            }
            val textInfo2=TextView(context).apply {
                PaintsSessia.SetBlack(this,14)
                text=getStr("profile_status_option_suggestion_message")
            }

            addView(editText, LPL.createMW().margins(
                RealSizes.d20, RealSizes.d24,RealSizes.d20).get())
            addView(textInfo, LPL.createMW().margins(RealSizes.d20,RealSizes.d12,
                RealSizes.d20,RealSizes.d16).get())
            // A coloured filler view separates the info text from the suggestion caption; its
            // height is RealSizes.d8.
            addView(View(context).apply {
                setBackgroundColor(0xFFF1F1FA.toInt())
            }, LPL.create(RealSizes.d8).get())
            addView(textInfo2, LPL.createMW().margins(RealSizes.d20,RealSizes.d12,
                RealSizes.d20,RealSizes.d8).get())
        }
        getUITopFrame().apply {
            addView(linear, LPL.createMW().get())
        }

        // Picking a suggested status marks it as selected and copies its text into the editor
        val recycle=getUIRecycle()
        recycle.setOnItemClick { _, _, data ->
            if (data is DataItemDynamic) {
                // The chosen id is kept in the list's tag, and reloadAdapter follows so the rows
                // are rebuilt for the new selection.
                recycle.tag = data.int_("id")
                recycle.reloadAdapter()
                // A suggestion without "text" leaves the editor as it was.
                data.string("text")?.let { editText.setText(it) }
            }
        }

        recycle.setData(api.userApi.getUsersProfileStatusesList)

        getUIButton().apply {
            click {
                save()
            }
        }

        // This binding is made after the list is set up. When profile data arrives it replaces the
        // editor text, including a suggestion picked before then.
        setRequest(requestProfile, Request.EmptyArgs,
            onSetValue = {
                editText.setText(it.profileStatus ?: "")
            }).setShowCacheUntilProgress(true)
    }

    // Sends the new status, or deletes it when empty; goes back without a request if nothing changed
    private fun save(){
        val txt= notEmpty(editText.text.toString())
        // For example, with a cached "Busy" and an emptied editor, txt is null and differs from
        // the cache, so deleteProfileStatus is sent with empty args.
        if ((txt!=requestProfile.cacheData?.profileStatus)) {
            showProgress(
                if (txt != null) requestProfile else api.userApi.deleteProfileStatus, if (txt != null) requestProfile.ArgsStatus(
                    txt
                ) else Request.EmptyArgs, callback = {
                    if (txt == null) {
                        // Only a delete clears the cached status here, so the next comparison is
                        // made against null.
                        requestProfile.cacheData?.profileStatus = null
                    }
                    sendEvent(Events.requestBack)
                })
        }else{
            sendEvent(Events.requestBack)
        }
    }

    companion object {
        // Registers the item view used for the suggested status list
        init {
            // This maps the suggestions list's subtype to UIItemProfileStatusOption, so the list
            // builds its rows with that view.
            ListVisualizer.Register(api.userApi.getUsersProfileStatusesList.subtype, ::UIItemProfileStatusOption)
        }
    }
}
