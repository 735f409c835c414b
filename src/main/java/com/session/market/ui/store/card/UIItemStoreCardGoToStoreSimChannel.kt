/*
 * Shows a white row with a chat icon and accent-coloured prompt text. On tap it posts the store id
 * through simApi.postSimStore with a progress dialog and, when the response has "items", opens
 * that sim channel. The layout is fixed at construction and setData does nothing, so the click
 * reads the item's data only when it fires.
 */
package com.session.market.ui.store.card

import android.content.Context
import android.graphics.Color
import android.widget.TextView
import com.session.core.dialog.showProgress
import com.session.core.drawable.BitmapPaintGetterView
import com.session.core.extensions.Args
import com.session.core.extensions.click
import com.session.core.extensions.getStr
import com.session.core.interfaces.getApi
import com.session.core.runUrl
import com.session.core.utils.PaintsSessia
import com.garraria.RealSizes
import com.garraria.shorts.LPR
import com.garraria.updater.BaseViewItem
import com.garraria.updater.int_

class UIItemStoreCardGoToStoreSimChannel(context: Context)
	:BaseViewItem<DataItemStoreCardGoToStoreSimChannel>(context)
{
	private val icon = BitmapPaintGetterView(context).also {
		// The icon resource is tinted with the given colour and drawn at iconSize.
		it.getter.setResource("ic_tab_chat_svg", iconSize, 0xFF613BFE.toInt())
	}

	private val text = TextView(context).also {
		PaintsSessia.SetAccentBlue(it, 16)
		it.setText(getStr("ask_question_to_store"))
	}

	init {
		setBackgroundColor(Color.WHITE);

		run {
			addView(icon, LPR.create(iconSize, iconSize).marginLeft(RealSizes.d20).centerV().get())

			// The left margin of d20 + iconSize + d16 starts the text d16 to the right of the
			// icon, and the vertical margins of d12 set the row height.
			addView(text, LPR.createMW().margins(RealSizes.d20 + iconSize + RealSizes.d16, RealSizes.d12, RealSizes.d20, RealSizes.d12).get())
		}

		click {
			getApi().simApi.postSimStore.showProgress(Args(data.data.int_("id"))) {
				// The channel URL is opened only when the response contains "items", and its value
				// is converted to Int for the path.
				it.int_("items")?.let { ("/sim/channel/${it.toInt()}").runUrl() }
			}
		}

		setBackgroundColor(Color.WHITE);
	}

	override fun setData(data: DataItemStoreCardGoToStoreSimChannel)
	{
	}

	companion object
	{
		private val iconSize = RealSizes.d26
	}
}
