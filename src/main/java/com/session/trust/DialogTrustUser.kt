/*
 * Shows a dialog that either adds a trustee by a typed account identifier or shows an existing
 * trustee so it can be changed or removed. The mode depends on whether the passed dynamic data
 * holds a trustee member id. The constructor builds every view into container, which
 * getContentView creates. In add mode the dialog posts the typed id with the can_use_wallet flag.
 * In edit mode it posts the flag on each checkbox toggle and deletes by the relationship id after
 * a confirmation. args and getRequest both branch on isEditText, so the request and its arguments
 * always match the mode.
 */
package com.session.trust

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.session.core.AppConst
import com.session.core.dialog.AbstractTitleDialogView
import com.session.core.dialog.DialogMessage
import com.session.core.dialog.showProgress
import com.session.core.drawable.DrawableLine
import com.session.core.extensions.click
import com.session.core.extensions.getStr
import com.session.core.extensions.setBackgroundSafe
import com.session.core.ui.UICheckBox
import com.session.core.ui.UICircleImage
import com.session.core.ui.UIEditor
import com.session.core.utils.BitmapHelper
import com.session.core.utils.PaintsSessia
import com.garraria.CharsStyler
import com.garraria.DrawableUtils
import com.garraria.KeyboardHelper
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.shorts.LPL
import com.garraria.shorts.LPR
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.Request

@SuppressLint("ResourceType")
class DialogTrustUser(context: Context, dynamic: DataResultDynamic.DataItemDynamic? = null) : AbstractTitleDialogView(context) {
    /**
     * True in add mode (no memberId) and false for an existing trustee; it is fixed before any
     * view is built and never changes.
     */
    private val isEditText: Boolean
    /**
     * Set only in add mode; each read, in args and isEmptyForm, is guarded by isEditText, so edit
     * mode never touches it.
     */
    private lateinit var editorUser: UIEditor
	/**
	 * Member id of the existing trustee, read from the nested trustee_account data; null here
	 * selects add mode.
	 */
	private	val memberId = dynamic?.getString(null, "trustee_account", "member_id")
    private lateinit var container: LinearLayout
    private lateinit var checkBox: UICheckBox
	private val backgroundGray = 0xFFF7F7F7.toInt()
    init {
        isEditText = memberId == null

        setTitle(getStr(if(isEditText) "dialog_trust_title_add_trustee" else "dialog_trust_title_edit_trustee"))
        // container must already be assigned by getContentView at this point, otherwise the
        // lateinit read throws.
        container.addView(TextView(context).apply {
            PaintsSessia.SetBlack(this, 16)
            gravity = Gravity.CENTER_HORIZONTAL
            text = getStr("dialog_trust_message")
        }, LPL.createMW().margins(RealSizes.intSize16, RealSizes.intSize16, RealSizes.intSize16, RealSizes.intSize16).get())

        container.addView(LinearLayout(context).apply {
			setBackgroundSafe(DrawableUtils.Combine(ColorDrawable(backgroundGray), DrawableLine(0, 0, false), DrawableLine(RealSizes.intSize16, RealSizes.intSize16)))
            orientation = LinearLayout.VERTICAL

            if(isEditText) {

                editorUser = UIEditor(context).apply {
                    setHintText(getStr("dialog_trust_edit_text_hint"))
                    setupAccentColors()

                    setOnEditorActionListener { v, actionId, event ->
                        if(actionId == EditorInfo.IME_ACTION_DONE || event != null && event.keyCode == KeyEvent.KEYCODE_ENTER) {
                            KeyboardHelper.Close(v)
                            return@setOnEditorActionListener true
                        }
                        false
                    }
                }
                addView(editorUser, LPL.create(AppConst.HeightEditor).margins(RealSizes.intSize20, RealSizes.intSize16, RealSizes.intSize20, RealSizes.intSize16).get())

            } else {
                val user = dynamic?.getItem(null, null, "trustee_account")
                val imageView = UICircleImage(context)
                gravity = Gravity.CENTER_HORIZONTAL
                val priorityTextView = TextView(context).apply {
                    gravity = Gravity.CENTER_HORIZONTAL
                    if(user != null) {
                        val fullName = user.getString("", "fio")
                        // Splits on single spaces: for "A B" the loader receives "B" then "A", and
                        // a one-word name gives "" for the missing part instead of failing.
                        val arrayName = fullName.split(" ".toRegex())
                        BitmapHelper.Load(imageView, arrayName.getOrNull(1) ?: "", arrayName.getOrNull(0) ?: "", user.getString(null, "photo"))
                        text = CharsStyler.create()
                            .append(fullName, 16, 0xFF000000.toInt())
                            .append("\n")
                            .append(user.getString("", "member_id"), 16, 0xFF999999.toInt())
                            .get()
                    }
                }

                val size70 = RealSizes.intSize70
                addView(imageView, LPL.create(size70, size70).marginTop(RealSizes.intSize16).marginBottom(RealSizes.intSize16).get())
                addView(priorityTextView, LPL.createMW().marginBottom(RealSizes.intSize16).get())
            }
        }, LPR.createMW().get())
        container.addView(RelativeLayout(context).apply {
			setBackgroundSafe(DrawableUtils.Combine(ColorDrawable(backgroundGray), DrawableLine()))

			checkBox = UICheckBox(context).apply {
                // Fixed id so the label can be placed with leftOf(checkBox.id).
                id = 1
                // Starts from the stored can_use_wallet flag, and unchecked when no data is given.
                setChecked(dynamic?.getBoolean(false, "can_use_wallet") ?: false, false)
            }

            addView(checkBox, LPR.create(RealSizes.intSize30, RealSizes.intSize30).centerV().right().marginRight(RealSizes.intSize16).get())
            addView(TextView(context).apply {
                PaintsSessia.SetBlack(this, 16)
                text = getStr("dialog_trust_checkbox_text")
            }, LPR.createWrap().leftOf(checkBox.id).margins(RealSizes.intSize16, RealSizes.intSize16, RealSizes.intSize16, RealSizes.intSize16).get())
			// A click anywhere in the row toggles the box; args is read after the toggle, so an
			// edit-mode update carries the new checked state.
			click{
				checkBox.setChecked(!checkBox.isChecked, true)
				// An existing trustee is updated right away when the flag changes
				if(!isEditText) RequestPostUsersTrust.Send(*args)
			}
        }, LPL.createWrap().get())

        if (isEditText) {
            addTextButton(getStr("screen_trust_button_add_partner")).click {
                // Blank or whitespace-only input sends nothing; otherwise the trimmed id and
                // checkbox state are posted and the dialog hides in the showProgress callback.
                if (!isEmptyForm())
                    getRequest().showProgress(args) { hide() }
                        .setNoRepeat()
            }
        } else {
            container.addView(ButtonTextView(this.context).apply {
                setBackgroundColor(0xFFFFFFFF.toInt())
                val color = 0xFFD55745.toInt()
                Paints.SetText(this, "OpenSans-Regular.ttf", 18, color)
                text = getStr("dialog_trust_no_trust_button_title")
                click{
                    DialogMessage.show(context, getStr("warning"),
						getStr("dialog_trust_delete_partner_message_warning"), true,
						getStr("dialog_bt_delete"), {
							// The delete URL takes the relationship id, not the member id; if it
							// is missing the confirmation does nothing.
							val trustId = dynamic?.getInteger(null, "id")
							if(trustId != null) {
								getRequest().showProgress(Request.Args(trustId.toInt())) {
									hide()
								}.setNoRepeat()
							}
						}, getStr("cancel"), {})
                }
            }, LPL.create(RealSizes.intSize44).get())

            // Edit mode already saves on each toggle, so OK only closes.
            addTextButton(getStr("ok")).click { hide() }
        }
        addCloseButton()
    }

	/**
	 * Built fresh on each read, so it holds the text and checkbox state at send time.
	 */
	private val args: Array<Any?>
		get() {
			return if (isEditText) {
				RequestPostUsersTrust.Args(editorUser.text.toString().trim(), checkBox.isChecked)
			} else {
				RequestPostUsersTrust.Args(memberId, checkBox.isChecked)
			}
		}

	/**
	 * Post in add mode and delete in edit mode; the add button and the confirmed delete both go
	 * through this.
	 */
	fun getRequest(): Request<*> {
		return if (isEditText) {
			RequestPostUsersTrust
		} else {
			RequestDeleteUsersTrust
		}
	}

	/**
	 * Always false in edit mode, so only add mode is blocked by empty input.
	 */
	private fun isEmptyForm() = isEditText && editorUser.text.toString().trim().isEmpty()

	override fun getContentView(): View {
		return LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }.also { container = it }
	}

	/**
	 * Nothing is written or read here, so typed text and checkbox state are not kept in the
	 * bundle.
	 */
	override fun createDialogBundle(saveBundle: Bundle?) {
	}

	override fun setDialogBundle(dialogBundle: Bundle?) {
	}

}
