/*
 * Base screen for a receipt form whose subclasses call the append methods to add cashback,
 * comment, date, total and file-picker views into one white vertical layout, in the order they
 * choose. The send button sits in the bottom frame and opens a confirmation dialog showing the
 * current sum and cashback texts. On confirm, it builds a photo list and an optional post from the
 * attachments and comment, and hands them to the subclass's createRequestArgs. It then calls
 * addCheque with a progress indicator and shows the success screen with the result. selectedSum
 * and selectedDate are shared state, updated by the total views, the date selector and picker
 * events.
 */
package com.session.add_receipt

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.session.core.UIButtonGradient
import com.session.core.dialog.DialogBuilderStyle
import com.session.core.dialog.DialogMessage
import com.session.core.dialog.DialogWidth
import com.session.core.dialog.addTextView
import com.session.core.dialog.showProgress
import com.session.core.extensions.DataPriceStyle
import com.session.core.extensions.click
import com.session.core.extensions.createPriceText
import com.session.core.extensions.notEmpty
import com.session.core.extensions.showSelector
import com.session.core.extensions.str
import com.session.core.interfaces.api
import com.session.core.interfaces.IPickerHelper
import com.session.core.toContent
import com.session.core.ui.UIEditor
import com.session.core.ui.UIPriceEditor
import com.session.core.ui.UISpinner
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.getUIBottomFrame
import com.session.core.ui.shell.nav.getUILinear
import com.session.core.utils.PaintsSessia
import com.garraria.DrawableUtils
import com.garraria.RealSizes
import com.garraria.TimeUtils
import com.garraria.shorts.LPL
import com.garraria.shorts.LPR
import com.garraria.updater.DataResultDynamic
import java.text.SimpleDateFormat
import java.util.Date

@SuppressLint("ResourceType") abstract class BaseUIScreenAddReceiptForm(
	context: Context, protected val storeId: Int
) : BaseScreen(context) {

	/**
	 * Every assignment calls onTotalChanged, even if the value is the same, so subclasses can
	 * react to the price editor and to a fixed total alike.
	 */
	protected var selectedSum: Double = 0.0
		set(value) {
			field = value
			onTotalChanged()
		}

	open fun onTotalChanged() {}

	protected val linearLayout: LinearLayout = getUILinear(this).apply {
		setBackgroundColor(Color.WHITE)
	}

	abstract val uiAttachGroup: UIItemAttachGroup

	protected val paddingBig: Int = RealSizes.d24
	private val paddingSmall: Int = RealSizes.d8

	protected val uiCashback: UIItemAddReceiptCashback = UIItemAddReceiptCashback(context)

	private val editorComment = UIEditor(context).apply {
		setupTheme(UIEditor.Theme.BLACK)
		PaintsSessia.SetBlack(this, 16)
		isSingleLine = false
		hintText = "comment_hint".str
	}

	@SuppressLint("RtlHardcoded", "SetTextI18n")
	protected val button = UIButtonGradient(context).apply {
		text = "send".str
		click {
			DialogMessage.show(context, "business_loyal_wizard_confirm_title".str, null, true, "ok".str.uppercase(), {
				// The first item is read unconditionally below, so the group is expected to hold
				// at least one attachment when send is confirmed.
				val images = uiAttachGroup.getItems()
				// The first attachment is sent as the receipt photo, the rest as files
				val dataPhoto = images.mapIndexedNotNull { index, data ->
					if (0 == index) null else DataResultDynamic().apply {
						// Because index 0 is skipped, file sort numbers start at 1; three
						// attachments give two files with sort 1 and 2.
						setString(data.url, "src")
						setString(data.description, "title" )
						setInteger(data.goodsId, "goods")
						setInteger(1, "fileGroup")
						setInteger(index, "sort")
						setString(data.previewUrl, "preview_src")
					}
				}
				val text = editorComment.text.toString().notEmpty()
				// The post is null only when notEmpty returns null for the comment and there are
				// no extra files; otherwise it carries both, and either part may be absent.
				val post = if (null != text || dataPhoto.isNotEmpty()) DataResultDynamic().apply {
					setString(editorComment.text.toString().notEmpty(), "text")
					setDynamicArray(dataPhoto, "files")
				} else null

				val photo = listOf(DataResultDynamic().apply {
					setString(images.first().url, "photo")
					setString("check", "type")
				})
				// The subclass decides how the photo list and post are combined into the addCheque
				// arguments.
				val args = createRequestArgs(photo, post)
				// The success screen receives the API result and replaces the current content.
				api.kicksApi.addCheque.showProgress(args) {
					UIScreenAddReceiptSuccess(context, it).toContent()
				}
			}, "cancel".str.uppercase(), null)
				.addTextView("business_loyal_wizard_ordersum_hint".str, Gravity.CENTER, DialogBuilderStyle().apply {
					font1.color = 0xff999999.toInt()
				})
				.addTextView(
					createPriceText(
						selectedSum, currencyCode, 26, Color.BLACK,
						DataPriceStyle(
							currencyColor = 0xff999999.toInt()
						)
					),
					Gravity.CENTER,
					DialogBuilderStyle().apply {
						background = DrawableUtils.Round(0xfff6f6f6.toInt(), RealSizes.f5)
						layout.height = RealSizes.d44
					}
				)
				.addTextView(uiCashback.textViewDemo.text, Gravity.CENTER, DialogBuilderStyle().apply {
					layout.top = RealSizes.d5
					font1.color = 0xff999999.toInt()
					font1.size = 16
				})
				.addTextView(uiCashback.textViewValueDemo.text, Gravity.CENTER, DialogBuilderStyle().apply {
					background = DrawableUtils.Round(0xfff6f6f6.toInt(), RealSizes.f5)
					layout.height = RealSizes.d44
					font1.size = 18
				})
				.apply {
					setWidthStyle(DialogWidth.Medium)
					deleteImageBlock()
				}
		}
	}

	abstract fun createRequestArgs(photo: List<DataResultDynamic>, post: DataResultDynamic?): Array<Any?>

	protected var selectedDate: Date = TimeUtils.getNow()

	private val spinnerDate = UISpinner(context).apply {
		setupBlackColors()
		setHintText("date".str)
	}

	private var selectedDatePrefix: String? = null
	/**
	 * Date and prefix are stored together, and the prefix, such as the "today" label, is prepended
	 * to the formatted date with a space.
	 */
	private fun setSpinnerDate(selectedDatePrefix: String?, selectedDate: Date) {
		this.selectedDate = selectedDate
		this.selectedDatePrefix = selectedDatePrefix
		if (null != selectedDatePrefix) {
			spinnerDate.text = "${selectedDatePrefix} ${formatter.format(selectedDate)}"
		} else {
			spinnerDate.text = formatter.format(selectedDate)
		}
	}

	@SuppressLint("SimpleDateFormat")
	private val formatter = SimpleDateFormat("dd MMMM yyyy")

	internal fun appendCashbackText() {
		linearLayout.addView(uiCashback, LPL.createMW().margins(paddingSmall, 0, paddingSmall, 0).get())
	}

	internal fun appendCommentEditor() {
		linearLayout.addView(editorComment, LPL.createMW().margins(paddingBig, RealSizes.d10, paddingBig, RealSizes.d10).get())
	}

	/**
	 * When disabled, the spinner only displays the given date, with no arrow and no click handler.
	 */
	internal fun appendDateSpinner(prefix: String?, date: Date, enabled: Boolean) {
		spinnerDate.isEnabled = enabled
		spinnerDate.showArrow(enabled)
		linearLayout.addView(spinnerDate, LPL.createMW().margins(paddingBig, RealSizes.d10, paddingBig).get())
		setSpinnerDate(prefix, date)

		if (enabled) {
			spinnerDate.click {
				val arrayString = listOf(
					"today".str,
					"yesterday".str,
					"before_yesterday".str
				)
				// The three choices are now, now minus one day and now minus two days, counted in
				// milliseconds; for example, picking index 2 uses the "before_yesterday" label and
				// a time 48 hours back.
				val arrayDate = TimeUtils.getNowLong().let {
					listOf(Date(it), Date(it - TimeUtils.dayInMilliseconds), Date(it - TimeUtils.dayInMilliseconds * 2))
				}
				val arrayText = arrayString.mapIndexed { index, s ->
					"$s\n${formatter.format(arrayDate[index])}"
				}
				arrayText.showSelector(context, "date".str, false, DialogWidth.Small) {
					setSpinnerDate(arrayString[it], arrayDate[it])
				}
			}
		}
	}

	abstract val currencyCode: String?

	@SuppressLint("SetTextI18n")
	internal fun appendTotalEditor(price: Double) {
		val text = TextView(context).apply {
			PaintsSessia.SetGray(this, 12)
		}
		linearLayout.addView(text, LPL.createMW().marginLeft(paddingBig).marginRight(paddingBig).get())
		text.text = "business_loyal_wizard_ordersum_hint".str

		linearLayout.addView(priceEditor, LPL.createMW().margins(paddingBig, 0, paddingBig).get())
		priceEditor.currency = currencyCode
		// The listener is attached before setPrice, so if setPrice reports a change, the initial
		// price also reaches selectedSum.
		priceEditor.onPriceChanged = {
			selectedSum = it
		}
		priceEditor.setPrice(price)
	}

	private val priceEditor = UIPriceEditor(context)

	internal fun appendFixedTotal(data: DataResultDynamic) {
		// Reads "sum" from the data, keeping the current sum as the fallback; the assignment fires
		// onTotalChanged.
		selectedSum = data.getDouble(selectedSum, "sum")
		linearLayout.addView(
			UIItemAddReceiptTotal(context).apply { setData(0, data) },
			LPL.createMW().margins(paddingSmall, 0, paddingSmall, 0).get()
		)
	}

	internal fun appendFilePicker() {
		// Each picked file is added to uiAttachGroup, the same group that the send button reads
		// its attachments from.
		linearLayout.addView(UIItemAddReceiptFilePicker(context, storeId, RealSizes.d24) {
			uiAttachGroup.addData(it)
		}, LPR.createMW().get())
	}

	init {
		// The button lives in the bottom frame rather than in linearLayout, so it stays outside
		// the form content.
		getUIBottomFrame(this).addView(
			button,
			LPR.createMW().margins(RealSizes.d16, RealSizes.d10, RealSizes.d16, RealSizes.d10).get()
		)
	}

	override fun getTitle(): CharSequence? {
		return "add_receipt_title".str
	}

	override fun handle(event: Int, data: Any?) {
		super.handle(event, data)
		when (event) {
			IPickerHelper.eventDateSet -> {
				// A Date payload replaces the selected date; any other payload keeps the current
				// one. In both cases, the prefix label is dropped.
				val date = if (data is Date) data else null
				val selectedDate = date ?: selectedDate
				setSpinnerDate(null, selectedDate)
			}
		}
	}

}
