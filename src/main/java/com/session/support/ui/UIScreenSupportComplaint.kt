/*
 * Builds a report screen where the user picks one reason from a radio-style list, may type details
 * and may tick extra follow-up options, then sends everything as one support ticket. The
 * constructor lays out the views in order: an info row, the reason list, a text editor, the
 * optional follow-up checks and a submit button. Reason taps update selectedText, follow-up taps
 * add or remove their actions in selectedOptions, and the submit handler reads both fields
 * together with the editor text. The follow-up actions run only inside the block passed to
 * showProgress with the ticket request, and that block then shows a message dialog whose closing
 * leaves the screen.
 */
package com.session.support.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.session.core.Core
import com.session.core.Events
import com.session.core.api.getRequestProfile
import com.session.core.data.DataItemCheck
import com.session.core.dialog.DialogMessage
import com.session.core.dialog.showProgress
import com.session.core.drawable.DrawableLine
import com.session.core.extensions.click
import com.session.core.extensions.getStr
import com.session.core.extensions.notEmpty
import com.session.core.sendEvent
import com.session.core.ui.ResourceImageLayout
import com.session.core.ui.UIEditor
import com.session.core.ui.UIItemCheck
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.getUIButton
import com.session.core.ui.shell.nav.getUILinear
import com.session.core.utils.LinearLayoutUtils
import com.session.core.utils.PaintsSessia
import com.session.support.SupportHelper
import com.session.support.api.SupportApi
import com.garraria.AppInfo
import com.garraria.CharsStyler
import com.garraria.RealSizes
import com.garraria.shorts.LPL
import com.garraria.shorts.LPR

@SuppressLint("ViewConstructor")
class UIScreenSupportComplaint(context: Context, itemList: List<CharSequence>, technicalDetails: String, list: List<Pair<String, () -> Unit>>? = null) : BaseScreen(context) {
    /**
     * Actions of the ticked follow-up options, in the order they were ticked; unticking removes
     * the first equal entry, so the list mirrors the current checks.
     */
    private val selectedOptions = ArrayList<() -> Unit>()
    private val editText: UIEditor
    /**
     * Name of the checked reason, which is put in front of the ticket text; it starts as the first
     * item's name, or stays null when itemList is empty.
     */
    private var selectedText: CharSequence? = null

    override fun getTitle(): CharSequence? {
        return getStr("report_content")
    }

    init {
        this.editText = UIEditor(context).apply {
            setupTheme(UIEditor.Theme.GRAYFORM)
            hintText = getStr("report_details_hint")
            isSingleLine = false
        }
        setBackgroundColor(Color.WHITE)
        getUILinear().apply {
            this.addView(RelativeLayout(context).apply {
                val infoText = TextView(context).apply {
                    PaintsSessia.SetBlack(this, 16)
                    text = getStr("support_screen_complaint_info_text")
                    // Only in developer mode do the technical details also appear on screen; they
                    // are sent with the ticket either way.
                    if (Core.Developer.get())  {
                        text = "${text}\n${technicalDetails}"
                    }
                }

                this.addView(ResourceImageLayout(context).apply {
                    svgColor = -7182620
                    setResource("ic_info_circle_svg", false)
                }, LPR.create(RealSizes.d20, RealSizes.d20).centerV().get())

                this.addView(infoText, LPR.createMW().margins(RealSizes.d28).centerV().get())
            }, LPL.createMW().margins(RealSizes.d16, RealSizes.d20, RealSizes.d12).get())

            this.addView(View(context).apply { background = DrawableLine() },
                LPL.create(RealSizes.d20).margins(RealSizes.d16, 0, RealSizes.d16).get())

            LinearLayoutUtils.addSpace(this, RealSizes.d10)

            val itemsData = ArrayList<Pair<DataItemCheck, UIItemCheck>>()
            // Each reason gets a check model and its view; only index 0 starts checked, so one
            // reason is always preselected when the list is not empty.
            itemList.forEachIndexed { index, value ->
                DataItemCheck(0, CharsStyler.createWithSize(value, 16).get(), index == 0).apply {
                    if (this.value) {
                        selectedText = name
                    }
                }.also { check ->
                    itemsData.add(check to UIItemCheck(context).apply {
                        setData(0, check)
                    })
                }
            }
            itemsData.forEach { itemA ->
                // Single choice: only the tapped item stays checked
                itemA.second.click {
                    // Walks every item: it unchecks any other checked one and checks the tapped
                    // one if needed. Example with A checked: tapping C unchecks A, checks C and
                    // sets selectedText to C's name; tapping C again changes nothing, so a reason
                    // can never be cleared.
                    itemsData.forEach { itemB ->
                        if (itemB != itemA && itemB.first.value) {
                            itemB.first.value = false
                            itemB.second.changeData(itemB.first)
                        } else if (itemB == itemA && !itemB.first.value) {
                            itemB.first.value = true
                            itemB.second.changeData(itemB.first)
                            selectedText = itemB.first.name
                        }
                    }
                }
                addView(itemA.second, LPR.createMW().get())
            }

            addView(View(context).apply { background = DrawableLine() },
                LPL.create(RealSizes.d10).margins(RealSizes.d16, 0, RealSizes.d16).get())

            LinearLayoutUtils.addSpace(this, RealSizes.d10)

            addView(editText, LPL.createMW().margins(RealSizes.d16, 0, RealSizes.d16).get())

            // The separator and follow-up checks are added only for a non-null, non-empty list.
            list?.takeIf { it.isNotEmpty() }?.let { list ->
                addView(
                    View(context).apply { background = DrawableLine() },
                    LPL.create(RealSizes.d30).margins(RealSizes.d16, 0, RealSizes.d16).get()
                )
                list.forEach { item ->
                    DataItemCheck(0, CharsStyler.createWithSize(item.first, 16).get(), false).also { data ->
                        addView(UIItemCheck(context).apply {
                            // Each option toggles on its own, apart from the others; setData runs
                            // again after the flip so the view shows the new state.
                            click {
                                if (data.value) {
                                    data.value = false
                                    selectedOptions.remove(item.second)
                                } else {
                                    data.value = true
                                    selectedOptions.add(item.second)
                                }
                                setData(0, data)
                            }
                            setData(0, data)
                        }, LPR.createMW().get())
                    }
                }
            }
            getUIButton().apply {
                setText(getStr("ui_support_create_new_ticket_button_text"))
                click {
                    // Ticket text is the reason, a space, the technical details, a newline and the
                    // trimmed editor text, all trimmed once more. Example: reason "Spam", details
                    // "id=5" and editor " hi " give "Spam id=5\nhi"; with an empty editor the
                    // trailing newline is trimmed away, and with no reason the prefix and its
                    // space are dropped.
                    val str1 = ((selectedText?.notEmpty()?.let { "$it " } ?: "") + technicalDetails + "\n" +
                            (this@UIScreenSupportComplaint.editText.text?.trim() ?: "")).trim()
                    showProgress(
                        SupportApi.createTicket,
                        SupportApi.ArgsCreateTicket(
                            30,
                            getRequestProfile().cacheData?.member_id,
                            SupportHelper.userName ?: "",
                            SupportHelper.userEmail,
                            SupportHelper.userPhone,
                            AppInfo.getOsReleaseVersion(),
                            AppInfo.getDeviceName(),
                            AppInfo.getAppVersionName(),
                            str1,
                            null
                        )
                    ) {
                        // Follow-up actions run here, after the ticket call, in the order they
                        // were ticked and before the confirmation dialog.
                        selectedOptions.forEach { it() }
                        DialogMessage.show(context, getStr("dialog_success_title"), getStr("complaint_report_sent_message")).
                        setCloseCallback {
                            // Closing the dialog sends the back request, leaving this screen.
                            Events.requestBack.sendEvent()
                        }
                    }
                }
            }
        }
    }

    public override fun getInAppUrl(): String {
        return "/support/complaint"
    }
}
