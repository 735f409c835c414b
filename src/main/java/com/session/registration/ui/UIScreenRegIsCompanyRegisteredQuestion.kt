/*
 * Shows a registration question screen: a greeting, an image and a question text, with two buttons
 * at the bottom that report the user's choice through callback. The join button reports 2 and the
 * create button reports 1. The buttons and their hint texts are stacked in a vertical LinearLayout
 * pinned to the screen bottom. onLayout then moves the image and the question into the gap above
 * that block.
 */
package com.session.registration.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.session.core.UIButtonGradientSmall
import com.session.core.extensions.click
import com.session.core.extensions.getStr
import com.session.core.ui.ResourceImageLayout
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.utils.PaintsSessia
import com.garraria.Paints
import com.garraria.RealSizes.d10
import com.garraria.RealSizes.d12
import com.garraria.RealSizes.d16
import com.garraria.RealSizes.d200
import com.garraria.RealSizes.d30
import com.garraria.RealSizes.d35
import com.garraria.RealSizes.d5
import com.garraria.Strings
import com.garraria.shorts.LPL
import com.garraria.shorts.LPR

/**
 * Экран с вопросом: Имеет ли компания личный кабинет (был ли он у них уже ранее), если нет перейти
 * на выбор - " Присоединиться / Зарегистрировать" дефолнотая компания
 */
@SuppressLint("ResourceType", "ViewConstructor", "SetTextI18n")
internal class UIScreenRegIsCompanyRegisteredQuestion(context: Context, callback: (type: Int) -> Unit) :
	BaseScreen(context) {
	/**
	 * Reports 2 to the caller, while the create button below reports 1, so the caller tells the
	 * two choices apart only by this number.
	 */
	private var buttonJoinCompany = UIButtonGradientSmall(context).apply {
		setOnClickListener {
			callback(2)
		}
		text = getStr("reg_business_join_company_bt")
	}

	private var buttonCreateCompany = UIButtonGradientSmall(context).apply {
		click {
			callback(1)
		}
		text = Strings.getStr("reg_business_create_company_bt")
		setStrokeColor()
	}

	private var textHello: TextView = TextView(context).apply {
		Paints.SetText(this, "OpenSans-Regular.ttf", 22, 0xFF5E3D96.toInt())
		text = getStr("reg_business_debildialog_hello")
		gravity = Gravity.CENTER
	}

	private var textInfo = TextView(context).apply {
		PaintsSessia.SetBlack(this, 16)
		text = getStr("no_company_question")
		gravity = Gravity.CENTER
	}

	private var textJoinCompany = TextView(context).apply {
		PaintsSessia.SetBlack(this, 14)
		text = getStr("reg_business_join_company_hint")
		gravity = Gravity.CENTER
	}

	private var textCreateCompany = TextView(context).apply {
		PaintsSessia.SetBlack(this, 14)
		text = getStr("reg_business_create_company_hint")
		gravity = Gravity.CENTER
	}

	private val imageBaba = ResourceImageLayout(context).apply {
		setResource("baba_welcome_webp", false)
	}

	/**
	 * Holds the bottom block; its top edge is the lower bound of the free space that onLayout
	 * centers into.
	 */
	private val linear = LinearLayout(context).apply {
		orientation = LinearLayout.VERTICAL
	}

	init {
		setBackgroundColor(Color.WHITE)

		addView(
			textHello,
			LPR.createMW().margins(d30, d35, d30).get()
		)

		addView(
			imageBaba,
			LPR.create(d200, d200).centerH().get()
		)

		addView(
			textInfo,
			LPR.createMW().margins(d30, 0, d30).get()
		)

		addView(
			linear,
			LPR.createMW().bottom().get()
		)

		// Children are stacked in this order: join button, its hint, create button, its hint; the
		// last hint's bottom margin sets the gap below the block.
		linear.addView(
			buttonJoinCompany,
			LPL.createMW().margins(d16, 0, d16, 0).get()
		)

		linear.addView(
			textJoinCompany,
			LPL.createMW().margins(d16, d5, d16, d12).get()
		)

		linear.addView(
			buttonCreateCompany,
			LPL.createMW().margins(d16, 0, d16, 0).get()
		)

		linear.addView(
			textCreateCompany,
			LPL.createMW().margins(d16, d5, d16, d16).get()
		)
	}

	override fun getTitle(): CharSequence {
		return getStr("registration")
	}

	// Centers the image and the info text vertically between the greeting and the bottom block
	override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
		// Runs after the base layout so the sizes and the positions of textHello and linear are
		// final before the image and the text are shifted.
		super.onLayout(changed, l, t, r, b)
		val freeSpace = linear.top - textHello.bottom
		val fullHeight = imageBaba.measuredHeight + d10 + textInfo.measuredHeight
		// Example: greeting bottom 200 and block top 1000 leave 800 free; image 400 plus d10 of 20
		// plus text 100 is 520, so offset is 140, the image moves by 340 and the text by 760. If
		// the content is taller than the gap, offset becomes negative.
		val offset = (freeSpace - fullHeight) / 2
		val y = textHello.bottom + offset
		imageBaba.offsetTopAndBottom(y)
		textInfo.offsetTopAndBottom(y + imageBaba.measuredHeight + d10)
	}

	/**
	 * No shell icons are shown for this screen.
	 */
	override fun getIcons(): ArrayList<DataShellIcon>? {
		return null
	}

	override fun getInAppUrl(): String {
		return "/login/question/company/join_or_new"
	}
}
