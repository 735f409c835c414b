/*
 * Shows a help overlay card: a white rounded frame with either a video player or, when no player
 * provider exists, a bitmap image, above a column of styled text and a button. Setting data fills
 * every part from resources whose keys are the data prefix plus a fixed suffix, makes the overlay
 * visible and re-arms the button. Setting data to null releases the image or video. The button
 * records the prefix as viewed in shared storage, fades the overlay out, then hides it, runs the
 * callback and clears data.
 */
package com.session.core.ui.shell.nav

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.session.core.AppConst
import com.session.core.Core
import com.session.core.UIButtonGradientBig
import com.session.core.drawable.BitmapPaintGetterView
import com.session.core.extensions.click
import com.session.core.extensions.elevationSafe
import com.session.core.extensions.getStr
import com.session.core.extensions.getStrNoKey
import com.session.core.extensions.gone
import com.session.core.extensions.setClipToOutlineSafe
import com.session.core.interfaces.DataVideoPlayer
import com.session.core.interfaces.getExoPlayerOpt
import com.session.core.utils.LoggerCore
import com.session.core.utils.PaintsSessia
import com.session.core.utils.ResourceHelper
import com.garraria.AnimationUtils
import com.garraria.CharsStyler
import com.garraria.DrawableUtils
import com.garraria.RealSizes
import com.garraria.ThreadTransanction
import com.garraria.shorts.LPL
import com.garraria.shorts.LPR
import com.garraria.updater.DataResultDynamic

@SuppressLint("ResourceType", "SetTextI18n")
internal class UIOverlayHelpInfo(context: Context) : RelativeLayout(context) {
	/**
	 * Suffixes joined to the prefix to form resource keys, so prefix "home" reads "home_title",
	 * "home_video", "home_button", "home_text" and "home_img".
	 */
	private val helpTitleConst = "_title"
	private val helpVideoConst = "_video"
	private val helpButtonTitleConst = "_button"
	private val helpTextConst = "_text"
	private val helpImgConst = "_img"
	
	private val frame = RelativeLayout(context).apply {
		background = DrawableUtils.Round(Color.WHITE, RealSizes.floatSize10)
		elevationSafe(RealSizes.floatSize16)
		setClipToOutlineSafe(true)
	}
	
	/**
	 * Null when no player provider is available; the image view is built only in that case, so
	 * exactly one of the two is non-null.
	 */
	private val videoPlayer = getExoPlayerOpt()?.createVideoPlayer(context)
	private val image = if (videoPlayer == null) BitmapPaintGetterView(context) else null
	private val text = TextView(context).apply {
		PaintsSessia.SetBlack(this, 17)
		this.gravity = Gravity.CENTER
	}
	
	private val button = UIButtonGradientBig(context).apply {
		setClipToOutlineSafe(true)
		elevationSafe(RealSizes.floatSize5)
		click {
			// Guards against repeated taps during the 300 ms fade; the flag is cleared again each
			// time new data is set.
			if (!isHideClicked) {
				isHideClicked = true
				// With no data the flag stays set and nothing is stored or hidden until data is
				// assigned again.
				val pref = data?.prefix ?: return@click
				
				// The prefix goes into the shared viewed set and is saved at once, before the fade
				// starts.
				ComponentShellHelp.storage.get().add(pref) //add to viewed
				ComponentShellHelp.storage.save()
				
				//hide
				AnimationUtils.fadeout(this@UIOverlayHelpInfo, 300, {
					this@UIOverlayHelpInfo.gone()
					data?.callback?.invoke()
					data = null
				})
			}
		}
	}
	
	private var isHideClicked = false
	
	init {
		val ll = LinearLayout(context).apply {
			orientation = LinearLayout.VERTICAL
			
			addView(text, LPL.createMW().margins(RealSizes.intSize16, RealSizes.intSize24, RealSizes.intSize16, RealSizes.intSize32).get())
			addView(button, LPL.create(AppConst.HeightButton).margins(RealSizes.intSize48, 0, RealSizes.intSize48, RealSizes.intSize32).get())
		}
		
		// An empty handler makes the overlay consume taps so they do not reach the views beneath
		// it.
		click {}
		
		// parent
		elevationSafe(RealSizes.floatSize20)
		addView(frame, LPR.create()
			.margins(RealSizes.intSize8, RealSizes.intSize8, RealSizes.intSize8, RealSizes.intSize8)
			.get()
		)
		
		//media
		frame.addView(ll, LPR.createMW().bottom().get())
		(videoPlayer as? View ?: image)?.let { v ->
			frame.addView(v, LPR.create().above(ll).get())
		}
	}
	
	var data: IScreenHelpOverlay.DataHelpOverlay? = null
		set(v) {
			field = v
			
			// Null releases media: the image getter is reset, or the video is cleared when there
			// is no image.
			if (v == null) {
				if (image != null) {
					image.getter.reset()
				} else {
					videoPlayer?.dataVideo = null
				}
			} else {
				val prefix = v.prefix
				// Developer mode logs every resolved help resource for this prefix, both to the
				// core logger and to the app log.
				if (Core.developer.get() as Boolean) {
					// dump the help resources for developers
					DataResultDynamic().also { d ->
						d.setString(prefix, "prefix")
						d.setString((prefix + helpVideoConst).getStrNoKey(), "video")
						d.setString((prefix + helpTitleConst).getStrNoKey(), "title")
						d.setString((prefix + helpTextConst).getStrNoKey(), "text")
						d.setString((prefix + helpButtonTitleConst).getStrNoKey(), "button")
						d.setDynamic(ResourceHelper.searchResource(prefix + helpImgConst), "image")
						
						val text = d.toString()
						LoggerCore.send("HelpLog", "", text)
						ThreadTransanction.AppLog.log("HelpLog", text)
					}
				}
				
				// Cancels any running animation and shows the overlay again before its content is
				// filled.
				clearAnimation()
				visibility = View.VISIBLE
				isHideClicked = false
				
				if (image != null)
					image.getter.setResource("${prefix}$helpImgConst")
				else if (videoPlayer != null)
					// The player loops and shows no controls; not clickable, so it opens no full screen.
					videoPlayer.dataVideo = (DataVideoPlayer(
						url = "${prefix}$helpVideoConst".getStr().let { if (it == "${prefix}$helpVideoConst") null else it }?:"",
						previewUrl = ResourceHelper.getUrl(prefix + helpImgConst),
					))
				
				button.text = "${prefix}$helpButtonTitleConst".getStr()
				text.text = CharsStyler
					.create()
					.appendBoldWithSize("${prefix}$helpTitleConst".getStr(), 19)
					.appendWithSize("\n\n", 7)
					.append("${prefix}$helpTextConst".getStr(), 17, 0xFF999999.toInt())
					.get()
			}
		}
}
