/*
 * Shows one contact as a list row with name and phone lines, an avatar, a check mark, and call and
 * invite buttons on the right; ListVisualizer binds each contact through setData. The click
 * handlers built in init read the data field only when tapped, so setData must run before any tap,
 * because an unset lateinit field throws when read. Tapping the row opens the linked account, the
 * contact, or the contact editor through IAccountHelper, depending on how complete the contact is.
 */
package com.session.tasks.ui

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.ImageView
import com.session.core.Events
import com.session.core.data.DataResultContacts
import com.session.core.dialog.showProgress
import com.session.core.extensions.click
import com.session.core.extensions.setBackgroundSafe
import com.session.core.interfaces.IAccountHelper
import com.session.core.interfaces.IInviteHelper
import com.session.core.ui.ResourceImageLayout
import com.session.core.ui.UIItemSmall
import com.session.core.utils.BitmapHelper
import com.session.core.utils.CoreStarter
import com.session.core.utils.Tags
import com.session.tasks.api.RequestCreateACCall
import com.session.tasks.ui.screen.UIScreenEventToCall
import com.garraria.DrawableUtils
import com.garraria.EventsUtils
import com.garraria.RealSizes
import com.garraria.modules.Helpers
import com.garraria.shorts.LPR
import com.garraria.updater.ListVisualizer
import com.garraria.updater.Request

@SuppressLint("ResourceType")
public class UIItemContact(context: Context) : UIItemSmall(context), ListVisualizer.DataBinder<DataResultContacts.DataContact> {
	internal lateinit var data: DataResultContacts.DataContact
	private lateinit var checkBox: CheckMarkView
	/**
	 * Looked up once per row and may be null, in which case tapping invite does nothing.
	 */
	private val invite = Helpers.get(IInviteHelper::class.java)
	private lateinit var imageCall:ImageView
	private lateinit var imageInvite:ResourceImageLayout
	/**
	 * INVISIBLE rather than GONE, so the button keeps its slot in the layout.
	 */
	public fun hideCallButton() {
		imageCall.visibility = View.INVISIBLE
	}
	init {
		checkBox = CheckMarkView(context)
		addView(checkBox, LPR.create(RealSizes.d20, RealSizes.d20).marginRight(RealSizes.d16).centerV().right().get())
		val pad = RealSizes.d13
		imageCall = ImageView(context).apply {
			setBackgroundSafe(DrawableUtils.Highlight(0xFFFFFF, 0x129847ED))
			setImageResource(com.session.core.R.drawable.ic_call_black_24dp)
			setPadding(pad, pad, pad, pad)
			click {
				// Either requests a call through the server or dials the phone number directly
				if(Tags.TAG_MLM_MENU.get()) {
					// When the request completes, its result and a list holding only this
					// contact's id are passed to the call screen.
					showProgress(RequestCreateACCall, Request.Args(data.id)) {
						EventsUtils.Event(Events.toContentUI, UIScreenEventToCall(this@apply.context, UIScreenEventToCall.CallParams(it, arrayListOf(data.id))))
					}
				} else {
					// With no phone number, the tap does nothing.
					data.phone?.let {
						CoreStarter.openSome(context, "tel:$it")
					}
				}
			}
		}
		imageInvite =
			ResourceImageLayout(context).apply {
				// A fixed id lets imageCall be placed leftOf this view below.
				id = 100
				setBackgroundSafe(
					DrawableUtils.Highlight(
						0xFFFFFF,
						0x129847ED
					)
				)
				setResource("ic_invite_svg", false)
				setPadding(pad, pad, pad, pad)
				click {
					invite?.perform(
						context,
						data.id
					)
				}
			}
		// Added before imageCall so the leftOf rule has its anchor in place.
		addView(imageInvite, LPR.create(RealSizes.d50, RealSizes.d50).centerV().right().get())
		addView(imageCall, LPR.create(RealSizes.d50, LPR.WRAP).centerV().leftOf(imageInvite).get())
		vd.setHighlightColor(null)
		setOnClickListener {
			Helpers.get(IAccountHelper::class.java)?.let {
				// A filled contact opens its account when account_id is set, and otherwise the
				// contact by id. An unfilled one opens the editor. If the needed ids are null,
				// nothing opens.
				if(data.isFilled()) {
					data.account_id?.also { account_id ->
						it.openAccount(context, account_id)
					}?:data.id?.let { id->
						it.openContact(context, id)
					}
				} else {
					data.id?.let { id ->
						it.openEditContact(context, id, null)
					}
				}
			}
		}
	}

	override fun setData(index: Int, data: DataResultContacts.DataContact) {
		setData(data)
	}
	fun setData(contact: DataResultContacts.DataContact) {
		this.data = contact
		// Reset to hidden on every bind.
		this.checkBox.visibility = View.INVISIBLE
		val small = arrayListOf<UIItemSmall.DataItemSmall>()
		small.add(
			UIItemSmall.DataItemSmall().apply {
				text = contact.name
				fontsize = 16
				// Keeps both text lines from running under the buttons on the right.
				paddingRight = RealSizes.d90
			}
		)
		small.add(
			UIItemSmall.DataItemSmall().apply {
				text = contact.phone
				paddingTop = RealSizes.d5
				fontcolor = -0x555556
				paddingRight = RealSizes.d90
			}
		)

		// Passes the two text lines to the base row.
		setData(true, null, small, null, null, false)
		BitmapHelper.Load(imageView, contact)
	}

}
