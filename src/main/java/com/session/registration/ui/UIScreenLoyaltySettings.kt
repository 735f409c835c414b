/*
 * Builds a store's loyalty settings screen with editors for cashback, kickback and, behind a tag,
 * the maximum kickback level. It loads stored values through RegApi.getLoyaltySettings and saves
 * them through RegApi.postLoyaltySettings. Each settled editor value posts runnableValueSet, which
 * sends the values as a preview (last argument false) and renders the returned texts, store spend
 * percentages and LevelRow views; dragging an editor dims those texts and disables Save. lastJob
 * marks the only preview whose result may be applied, and a repeating task re-posts a preview that
 * was dropped while the spinner is still shown. Save sends the same values with true, caches the
 * response, then finishes directly or through a balance check that may open a top-up screen.
 */
package com.session.registration.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.session.core.AppConst
import com.session.core.AppConstKt
import com.session.core.Events
import com.session.core.Urls
import com.session.core.components.IComponentScreen
import com.session.core.components.setRequest
import com.session.core.dialog.DialogMessage
import com.session.core.dialog.showProgress
import com.session.core.extensions.click
import com.session.core.extensions.getChildren
import com.session.core.extensions.getCurrentTime
import com.session.core.extensions.getMaxLineWidth
import com.session.core.extensions.getMeasureSpec
import com.session.core.extensions.getStr
import com.session.core.extensions.gone
import com.session.core.extensions.notEmpty
import com.session.core.extensions.removeFirstOrNull
import com.session.core.extensions.sendAsync
import com.session.core.extensions.visible
import com.session.core.interfaces.IReportHelper
import com.session.core.interfaces.ISupportHelper
import com.session.core.sendEvent
import com.session.core.ui.ResourceImageLayout
import com.session.core.ui.UISwipeEditor
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.IScreen
import com.session.core.ui.shell.nav.UIBaseNavShell
import com.session.core.ui.shell.nav.UIButtonMigration
import com.session.core.ui.shell.nav.getUILinear
import com.session.core.utils.FormatHelper
import com.session.core.utils.LinearLayoutUtils
import com.session.core.utils.PaintsSessia
import com.session.core.utils.Tags
import com.session.core.utils.Tests
import com.session.core.utils.ViewHelper
import com.session.registration.api.RegApi
import com.garraria.CharsStyler
import com.garraria.DrawableUtils
import com.garraria.Paints
import com.garraria.RepeatingTask
import com.garraria.RealSizes
import com.garraria.modules.Helpers
import com.garraria.shorts.LPL
import com.garraria.shorts.LPR
import com.garraria.ui.SpinnerDrawable
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.Request
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Screen for the store given by storeId. A non-null title is shown as a heading, and a non-null
 * callback both replaces the default back request and routes a successful save through the balance
 * check in toMarket.
 */
@SuppressLint("SetTextI18n", "ViewConstructor")
class UIScreenLoyaltySettings(
    context: Context,
    private val storeId: Int,
    title: String? = null,
    private val callback: (() -> Unit)? = null
) : BaseScreen(context) {

    /**
     * Finishing action: the callback if given, otherwise a back request event. It runs after a
     * save, when the screen is reattached after a save, and on each exit path of toMarket.
     */
    private val completion: () -> Unit = callback ?: { Events.requestBack.sendEvent() }

    /**
     * Editors for cashback, kickback and maximum level, in that order; the third is only added to
     * the layout when the levels tag is on.
     */
    private val editorFrame = UISwipeEditor(context)
    private val editorFrame2 = UISwipeEditor(context)
    private val editorFrame3 = UISwipeEditor(context)
    /**
     * Stays true until the first load reaches onSetValue; while it is true, onValueSet ignores
     * settled values, so no preview is sent before stored values arrive.
     */
    private var isInitializing = true

    /**
     * Preview texts under each editor, filled by runnableValueSet and dimmed by onValueChange.
     */
    private val textInfo1 = TextView(context)
    private val textInfo2 = TextView(context)
    private val textInfo3 = TextView(context)
    /**
     * Spinner shown while a preview is pending; together with lastJob being null it tells the
     * repeating task to retry.
     */
    private val progress = View(context)
    private val kickbackContainer = LinearLayout(context)
    private val button = UIButtonMigration(context).also {
        it.text = getStr("save")
    }

    /**
     * Last settled editor values, sent by both preview and save. The 10.0 start values match the
     * third setSettings argument used for the editors below. maxLevelValue is truncated with
     * toInt, so 1.0 is sent as 1.
     */
    private var cashbackValue = 10.0
    private var kickbackValue = 10.0
    private var maxLevelValue = 1.0
    /**
     * Alpha for preview texts and level rows whose numbers no longer match the editors.
     */
    private val kAlphaInvisible: Float = 0.2f
    /**
     * Pool of detached LevelRow views that is refilled before each preview render and drawn from
     * in order, so rows are reused instead of rebuilt.
     */
    private val arrayLevels = ArrayList<LevelRow>()
    /**
     * Recommendation data from the last load or preview. The help dialogs read cashback, kickback
     * and level from it and use fixed fallback texts while it is null.
     */
    private var recommended: DataResultDynamic? = null
    /**
     * Set after a successful save; from then on the button only calls completion, and reattaching
     * the screen calls it too.
     */
    private var hasSavedSettings = false

    init {

        // Registers the initial load for this store with onSetValue as its result handler.
        setRequest(RegApi.getLoyaltySettings, Request.Args(storeId), ::onSetValue).setShowCacheUntilProgress(true)
        val uiLinear = getUILinear()
        LinearLayoutUtils.setAnimations(uiLinear)

        if (title != null) {
            val view = TextView(context)
            PaintsSessia.SetBlack(view, 18)
            view.text = title
            view.gravity = Gravity.CENTER
            uiLinear.addView(view, LPL.createMW().margins(RealSizes.d16, RealSizes.d16, RealSizes.d16).get())
        }

        val cashbackLayout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            background = AppConstKt.createGridRoundDrawable()
            LinearLayoutUtils.setAnimations(this)
            val layout = RelativeLayout(context)
            addView(layout, LPL.createMW().get())
            TextView(context).apply {
                text = getStr("reg_business_cashback_title")
                PaintsSessia.SetAccent(this, 16)
                layout.addView(
                    this,
                    LPR.createMW().margins(RealSizes.d16, RealSizes.d16, RealSizes.d46).get()
                )
            }
            ResourceImageLayout(context).apply {
                setPadding(RealSizes.d10, RealSizes.d10, RealSizes.d10, RealSizes.d10)
                setResource("reg_business_help_svg", false)
                layout.addView(
                    this,
                    LPR.create(RealSizes.d40, RealSizes.d40).margins(0, RealSizes.d8, RealSizes.d6).right().get()
                )

                // The help dialog's circle shows the recommended cashback, for example "4.5%"
                // while recommended is null or lacks the key.
                click {
                    showInfoDialog1(
                        getStr("reg_business_cashback_title"),
                        getStr("reg_business_cashback_info_title"),
                        "${recommended?.getString(null, "cashback") ?: "4.5"}%",
                        getStr("reg_business_cashback_info_desc")
                    )
                }
            }
            TextView(context).apply {
                text = getStr("reg_business_cashback_subtitle")
                PaintsSessia.SetBlack(this, 14)
                addView(this, LPL.createMW().margins(RealSizes.d16, 0, RealSizes.d16).get())
            }

            // While dragging, the previews are only dimmed. A settled value is stored in
            // cashbackValue, and onValueSet then requests a preview.
            editorFrame.onValueChanged = {
                onValueChange()
            }
            editorFrame.onValueSet = {
                cashbackValue = it
                onValueSet()
            }
            editorFrame.setUnit("%")

            editorFrame.setSettings(0.5, 0.0, 10.0, 100, 1)
            this.addView(editorFrame, LPL.createMW().margins(RealSizes.d16, RealSizes.d10, RealSizes.d16).get())

            PaintsSessia.SetAccent(textInfo1, 14)
            textInfo1.gravity = Gravity.CENTER
            this.addView(
                textInfo1,
                LPL.createMW().margins(RealSizes.d16, RealSizes.d8, RealSizes.d16, RealSizes.d14).get()
            )
        }

        // The kickback card is added to uiLinear before the cashback card, so it appears above it.
        kickbackContainer.orientation = LinearLayout.VERTICAL
        kickbackContainer.background = AppConstKt.createGridRoundDrawable()
        LinearLayoutUtils.setAnimations(kickbackContainer)
        uiLinear.addView(kickbackContainer, LPL.createMW().margins(RealSizes.d16, RealSizes.d16, RealSizes.d16).get())
        uiLinear.addView(cashbackLayout, LPL.createMW().margin(RealSizes.d16).get())

        RelativeLayout(context).also {
            kickbackContainer.addView(it, LPL.createMW().get())
            TextView(context).apply {
                text = getStr("reg_business_kickback_title")
                PaintsSessia.SetAccent(this, 16)
                it.addView(
                    this,
                    LPR.createMW().margins(RealSizes.d16, RealSizes.d16, RealSizes.d46).get()
                )
            }

            ResourceImageLayout(context).apply {
                setPadding(RealSizes.d10, RealSizes.d10, RealSizes.d10, RealSizes.d10)
                setResource("reg_business_help_svg", false)
                it.addView(
                    this,
                    LPR.create(RealSizes.d40, RealSizes.d40).margins(0, RealSizes.d8, RealSizes.d6).right().get()
                )

                click {
                    showInfoDialog1(
                        getStr("reg_business_kickback_title"),
                        getStr("reg_business_kickback_info_title"),
                        "${recommended?.getString(null, "kickback") ?: "5.5"}%",
                        getStr("reg_business_kickback_info_desc")
                    )
                }
            }
        }

        TextView(context).also {
            it.text = getStr("reg_business_kickback_subtitle")
            PaintsSessia.SetBlack(it, 14)
            kickbackContainer.addView(it, LPL.createMW().margins(RealSizes.d16, 0, RealSizes.d16).get())
        }

        // Same wiring as the cashback editor, storing into kickbackValue.
        editorFrame2.onValueChanged = {
            onValueChange()
        }
        editorFrame2.onValueSet = {
            kickbackValue = it
            onValueSet()
        }

        editorFrame2.setUnit("%")

        editorFrame2.setSettings(0.5, 0.0, 10.0, 100, 1)

        kickbackContainer.addView(
            editorFrame2,
            LPL.createMW().margins(RealSizes.d16, RealSizes.d10, RealSizes.d16).get()
        )

        PaintsSessia.SetAccent(textInfo2, 14)
        textInfo2.gravity = Gravity.CENTER
        kickbackContainer.addView(textInfo2, LPL.createMW().margins(RealSizes.d16, RealSizes.d8, RealSizes.d16).get())

        // The level heading, editor and textInfo3 exist only with this tag. Without it,
        // editorFrame3.onValueSet is never assigned, so maxLevelValue keeps its start value 1.0.
        if (Tags.TAG_SHOW_KICKBACK_LEVELS.get()) {
            RelativeLayout(context).apply {
                kickbackContainer.addView(this, LPL.createMW().get())

                TextView(context).also {
                    it.text = getStr("reg_business_levels_title")
                    PaintsSessia.SetAccent(it, 16)
                    this@apply.addView(
                        it,
                        LPR.createMW().margins(RealSizes.d16, RealSizes.d16, RealSizes.d46).get()
                    )
                }

                ResourceImageLayout(context).also {
                    it.setPadding(RealSizes.d10, RealSizes.d10, RealSizes.d10, RealSizes.d10)
                    it.setResource("reg_business_help_svg", false)
                    it.click {
                        showInfoDialog2()
                    }
                    this@apply.addView(
                        it,
                        LPR.create(RealSizes.d40, RealSizes.d40).margins(0, RealSizes.d8, RealSizes.d6).right().get()
                    )
                }
            }

            editorFrame3.onValueChanged = {
                onValueChange()
            }
            editorFrame3.onValueSet = {
                maxLevelValue = it
                onValueSet()
            }

            // The editor's settings depend on whether levels up to 5 are allowed; onSetValue later
            // replaces them using the loaded max_level.
            if (Tags.TAG_CAN_SET_KICKBACK_UP_TO_5.get()) {
                editorFrame3.setSettings(1.0, 1.0, 2.0, 5, 0)
            } else {
                editorFrame3.setSettings(1.0, 0.0, 1.0, 2, 0)
            }

            kickbackContainer.addView(
                editorFrame3,
                LPL.createMW().margins(RealSizes.d16, 0, RealSizes.d16).get()
            )

            PaintsSessia.SetAccent(textInfo3, 14)
            textInfo3.gravity = Gravity.CENTER
            kickbackContainer.addView(
                textInfo3,
                LPL.createMW().margins(RealSizes.d16, RealSizes.d8, RealSizes.d16).get()
            )
        }

        // The spinner sits inside the kickback card. Level rows are inserted before the card's
        // last child (the support text), so they appear after this spinner.
        progress.gone()

        SpinnerDrawable.Set(progress, AppConst.ColorButton)

        kickbackContainer.addView(
            progress,
            LPL.create(RealSizes.d30, RealSizes.d30).gravity(Gravity.CENTER).marginTop(RealSizes.d5)
                .marginBottom(RealSizes.d5).get()
        )

        TextView(context).apply {
            this.text = getStr("reg_business_loyalty_support")
            this.gravity = Gravity.CENTER
            PaintsSessia.SetBlack(this, 16)
            this.setPadding(0, RealSizes.d5, 0, RealSizes.d16)
            // Asks for confirmation first, then opens the support ticket screen only if an
            // ISupportHelper is registered; otherwise confirming does nothing.
            click {
                DialogMessage.show(
                    context,
                    getStr("warning"),
                    getStr("reg_business_loyalty_support_message"),
                    true,
                    getStr("send_request_button_title")
                ) {
                    Helpers.get(ISupportHelper::class.java)
                        ?.showCreateTicketScreen(context, null, 28)
                }
            }

            kickbackContainer.addView(this, LPL.createMW().get())
        }

        uiLinear.addView(button, LPL.createMW().get())
        // After one successful save, the button no longer posts; it only finishes.
        button.click {
            if (hasSavedSettings) {
                completion()
            } else {
                // The last argument true marks a real save, while runnableValueSet sends the same
                // values with false as a preview.
                val args = RegApi.ArgsPostLoyaltySettings(
                    storeId,
                    cashbackValue,
                    kickbackValue,
                    maxLevelValue.toInt(),
                    true
                )
                showProgress(RegApi.postLoyaltySettings, args) {
                    // Writes the save response into this store's cache for the load request.
                    RegApi.getLoyaltySettings.getCacheStorage(storeId).save(it)
                    hasSavedSettings = true
                    // With a caller callback, toMarket decides when completion runs; without one,
                    // completion runs at once.
                    if (callback != null) {
                        toMarket()
                    } else {
                        completion()
                    }
                }
            }
        }
    }

    /**
     * Shows a dialog of text1, then a 110-unit icon, then text3. The icon is a gradient circle
     * inset by padding on each side, with text2 drawn in white and centered over it.
     */
    private fun showInfoDialog1(title: String, text1: String, text2: String, text3: String) {
        val size = RealSizes.d110.toFloat()
        val padding = RealSizes.f8
        val paint = Paint()
        paint.isAntiAlias = true
        // The gradient runs diagonally across the icon square and is clamped outside it.
        paint.shader = LinearGradient(
            0f, 0f, size, size,
            AppConst.ColorBusinessGradient1,
            AppConst.ColorBusinessGradient2,
            Shader.TileMode.CLAMP
        )

        val layout = Paints.GetSL(text2, "OpenSans-SemiBold.ttf", 32, Color.WHITE)

        val builder = CharsStyler.create(text1)
        builder.append("\n")
        builder.append(DrawableUtils.Icon({ canvas, rect ->
            canvas.drawOval(RectF(padding, padding, size - padding, size - padding), paint)
            canvas.save()
            // Centers the text block in the square. For example, with size 110, a widest line of
            // 60 and a height of 44, the shift is (25, 33).
            canvas.translate((size - layout.getMaxLineWidth()) / 2, (size - layout.height) / 2)
            layout.draw(canvas)
            canvas.restore()
        }, RealSizes.d110, RealSizes.d110))
        builder.append("\n")
        builder.append(text3)
        DialogMessage.show(context, title, builder.get()).deleteImageBlock()
    }

    /**
     * Shows the levels help: a title with the recommended level when known, then three
     * descriptions separated by gradient divider icons.
     */
    private fun showInfoDialog2() {
        val size = RealSizes.d200.toFloat()
        val padding = RealSizes.d10
        // Offset that vertically centers a d2-thick line inside an icon of height d10. With d10 at
        // 10 and d2 at 2, skip is 4 and the line covers 4 to 6.
        val skip = (padding - RealSizes.d2) / 2
        val paint = Paint()
        paint.isAntiAlias = true
        paint.shader = LinearGradient(
            0f, 0f, size, size,
            AppConst.ColorBusinessGradient1,
            AppConst.ColorBusinessGradient2, Shader.TileMode.CLAMP
        )


        val builder = CharsStyler.create()
        // Inserts the level in bold at "%s". If the string has no "%s", split gives one part and
        // getOrNull(1) adds nothing, so the level lands at the end.
        recommended?.getString(null, "level").let {
            if (it == null) {
                builder.append(getStr("reg_business_levels_info_title"))
            } else {
                val split = getStr("reg_business_levels_info_title2").split("%s")
                builder.append(split[0])
                builder.appendBold(it, -7182620)
                builder.append(split.getOrNull(1) ?: "")
            }
        }

        builder.append("\n")
        builder.append(DrawableUtils.Icon({ canvas, rect ->
            canvas.drawRect(RectF(0f, skip.toFloat(), size, (skip + RealSizes.d2).toFloat()), paint)
        }, RealSizes.d200, padding))


        builder.append("\n")
        builder.append(getStr("reg_business_levels_info_desc1"))
        builder.append("\n")
        builder.append(DrawableUtils.Icon({ canvas, rect ->
            canvas.drawRect(RectF(0f, skip.toFloat(), size, (skip + RealSizes.d2).toFloat()), paint)
        }, RealSizes.d200, padding))

        builder.append("\n")
        builder.append(getStr("reg_business_levels_info_desc2"))
        builder.append("\n")
        builder.append(DrawableUtils.Icon({ canvas, rect ->
            canvas.drawRect(RectF(0f, skip.toFloat(), size, (skip + RealSizes.d2).toFloat()), paint)
        }, RealSizes.d200, padding))

        builder.append("\n")
        builder.append(getStr("reg_business_levels_info_desc3"))

        DialogMessage.show(context, getStr("reg_business_levels_title"), builder.get()).deleteImageBlock()
    }

    /**
     * Handles the initial load: it stores the recommendation and reapplies each editor's settings,
     * using the third argument from the response in place of the construction defaults.
     */
    private fun onSetValue(dynamic: DataResultDynamic) {
        // Cleared before the setSettings calls, so any settled value they report already passes
        // the check in onValueSet.
        isInitializing = false

        // Becomes null when the response has no recommended object, which puts the help dialogs
        // back on their fallback texts.
        recommended = dynamic.getDynamic(null, "recommended")

        editorFrame.setSettings(0.5, 0.0, dynamic.getDouble(0.0, "cashback_user_receives_percent").toDouble(), 100, 1)
        editorFrame2.setSettings(0.5, 0.0, dynamic.getDouble(0.0, "kickback_user_receives_percent").toDouble(), 100, 1)
        // With up to 5 levels, max_level defaults to 2.0. Otherwise it defaults to 1.0 and is
        // capped at 1.0, so a loaded 3.0 becomes 1.0.
        if (Tags.TAG_CAN_SET_KICKBACK_UP_TO_5.get()) {
            editorFrame3.setSettings(1.0, 1.0, dynamic.getDouble(2.0, "max_level").toDouble(), 4, 0)
        } else {
            editorFrame3.setSettings(1.0, 0.0, dynamic.getDouble(1.0, "max_level").toDouble().coerceAtMost(1.0), 1, 0)
        }
    }

    /**
     * Called while an editor is being changed. It disables Save and dims every preview text and
     * level row until a successful preview restores them.
     */
    private fun onValueChange() {
        button.isEnabled = false
        textInfo1.alpha = kAlphaInvisible
        textInfo2.alpha = kAlphaInvisible
        textInfo3.alpha = kAlphaInvisible
        kickbackContainer.getChildren().forEach {
            if (it is LevelRow) it.alpha = kAlphaInvisible
        }
    }

    /**
     * Only the coroutine whose job equals lastJob may apply its result. Clearing it, or starting a
     * newer preview, makes the older one return without touching the views.
     */
    private var lastJob: Job? = null

    // Sends the current values as a preview and shows the resulting recommendations
    private val runnableValueSet = Runnable {
        // Save stays disabled and the spinner visible until a preview succeeds. A failed preview
        // leaves both as they are.
        button.isEnabled = false
        progress.visible()

        // lateinit lets the coroutine compare its own job with lastJob. Dispatchers.Main
        // dispatches the body, so lastJob is assigned before the body runs.
        lateinit var currentJob: Job
        currentJob = GlobalScope.launch(Dispatchers.Main) {
            val arg = RegApi.ArgsPostLoyaltySettings(
                storeId,
                cashbackValue,
                kickbackValue,
                maxLevelValue.toInt(),
                false
            )
            val time = getCurrentTime()
            val result = RegApi.postLoyaltySettings.sendAsync(*arg).await()
            // Keeps the spinner up for at least 500 ms. For example, a response after 120 ms waits
            // another 380 ms, and one after 700 ms waits none.
            val needDelay = 500 - (getCurrentTime() - time)
            if (needDelay > 0) {
                delay(needDelay)
            }
            // A stale job returns here. A current job clears lastJob whether or not the result is
            // ok, so after a failure the spinner stays up with lastJob null and the repeating task
            // retries.
            if (currentJob != lastJob) return@launch
            lastJob = null
            if (result.isOk) {
                // Keeps the previous recommendation when the preview response has none.
                recommended = result.data.getDynamic(null, "recommended") ?: recommended

                progress.gone()

                textInfo1.alpha = 1f
                textInfo2.alpha = 1f
                textInfo3.alpha = 1f


                run {
                    val builder = CharsStyler.create()
                    // The recommendation text is shown only when non-empty. A missing or
                    // unparsable color string fails inside runCatching and falls back to the fixed
                    // color.
                    recommended?.getString(null, "cashback_text")?.notEmpty()?.let {
                        builder.append(
                            "$it\n",
                            runCatching { Color.parseColor(recommended?.getString(null, "cashback_color")) }
                                .getOrNull() ?: -7182620
                        )
                    }

                    // Adds the store spend line, formatted with two decimals, only when the
                    // response has this percentage.
                    result.data.getDouble(null, "cashback_store_spends_percent")?.let {
                        builder.append(
                            "${getStr("reg_business_store_spends_percent")} ${FormatHelper.getPrice(it.toDouble(), 2)} %",
                            -6710887
                        )
                    }

                    textInfo1.setText(builder.get())
                }

                run {
                    val builder = CharsStyler.create()
                    recommended?.getString(null, "kickback_text")?.notEmpty()?.let {
                        builder.append(
                            "$it\n",
                            runCatching { Color.parseColor(recommended?.getString(null, "kickback_color")) }
                                .getOrNull() ?: -7182620
                        )
                    }

                    result.data.getDouble(null, "kickback_store_spends_percent")?.let {
                        builder.append(
                            "${getStr("reg_business_store_spends_percent")} ${FormatHelper.getPrice(it.toDouble(), 2)} %",
                            -6710887
                        )
                    }

                    textInfo2.setText(builder.get())
                }

                // The level text is filled only when levels up to 5 are allowed. Otherwise
                // textInfo3 is cleared with an empty builder.
                if (Tags.TAG_SHOW_KICKBACK_LEVELS.get()) {
                    run {
                        val builder = CharsStyler.create()
                        if (Tags.TAG_CAN_SET_KICKBACK_UP_TO_5.get()) {
                            recommended?.getString(null, "level_text")?.notEmpty()?.let {
                                builder.append(
                                    "$it\n",
                                    runCatching { Color.parseColor(recommended?.getString(null, "level_color")) }
                                        .getOrNull() ?: -7182620
                                )
                            }
                        }
                        textInfo3.setText(builder.get())
                    }
                    // Level rows are kept for reuse
                    var index = 0
                    // Detaches each LevelRow and puts it at the front of the pool in display
                    // order, ahead of any rows left unused from earlier renders.
                    kickbackContainer.getChildren().forEach {
                        if (it is LevelRow) {
                            kickbackContainer.removeView(it)
                            arrayLevels.add(index, it)
                            index++
                        }
                    }
                    // Renders only entries with a level above 0. Each row comes from the pool or
                    // is created: for example, levels 1 to 3 with two pooled rows reuse two rows
                    // and create one. Rows are inserted before the last child, the support text.
                    result.data.itterate("kickbacks") {
                        if (it.getInteger(0, "level") > 0) {
                            val item = arrayLevels.removeFirstOrNull() ?: LevelRow(context)
                            item.alpha = 1f
                            item.setData(
                                it.getInteger(0, "level"),
                                it.getDouble(0.0, "user_receives_percent").toDouble(),
                                it.getDouble(0.0, "store_spends_percent").toDouble()
                            )
                            kickbackContainer.addView(
                                item, kickbackContainer.childCount - 1,
                                LPL.createMW().margins(RealSizes.d16, RealSizes.d5, RealSizes.d16).get()
                            )
                        }
                    }
                }

                // Save is enabled again only after a successful preview has been rendered.
                button.isEnabled = true
            }
        }
        lastJob = currentJob
    }

    // Restarts the preview request if it was dropped while the progress is still shown
    private val service = object : RepeatingTask() {
        override fun process() {

            // Every getTimeout period, a visible spinner with no live preview re-posts
            // runnableValueSet. removeCallbacks first keeps at most one pending post.
            if (progress.visibility == View.VISIBLE && lastJob == null) {
                removeCallbacks(runnableValueSet)
                post(runnableValueSet)
            }

        }

        override fun getTimeout(): Int {
            return 3000
        }
    }

    /**
     * Requests a preview for a settled editor value once loading is done.
     */
    private fun onValueSet() {
        if (!isInitializing) {
            // Clearing lastJob makes any in-flight preview discard its result. Removing pending
            // callbacks merges quick successive changes into one posted run.
            lastJob = null
            removeCallbacks(runnableValueSet)
            post(runnableValueSet)
        }
    }

    /**
     * One level line: the level title and user percent on the upper half, the store spend label
     * and percent on the lower half, and a gray line between them.
     */
    class LevelRow(context: Context) : RelativeLayout(context) {
        companion object {
            @JvmField
            val heightConst = RealSizes.d56

            @JvmField
            val heightConst2 = heightConst / 2
        }

        private val textTitle = TextView(context)
        private val textCommissionTitle = TextView(context)
        private val textValue = TextView(context)
        private val textCommissionValue = TextView(context)
        private val line = View(context)

        init {

            PaintsSessia.SetBlack(textTitle, 16)
            textTitle.gravity = Gravity.BOTTOM
            // Each text takes half of the fixed row height, and the lower pair is pushed down by
            // that half.
            addView(textTitle, LPR.create(LPR.WRAP.toInt(), heightConst2).get())

            PaintsSessia.SetGray(textCommissionTitle, 14)
            textCommissionTitle.text = getStr("reg_business_store_spends_percent")
            addView(
                textCommissionTitle, LPR.create(LPR.WRAP.toInt(), heightConst2)
                    .marginTop(heightConst2).get()
            )

            PaintsSessia.SetAccent(textValue, 18)
            textValue.gravity = Gravity.BOTTOM
            addView(textValue, LPR.create(LPR.WRAP.toInt(), heightConst2).right().get())

            PaintsSessia.SetGray(textCommissionValue, 14)
            addView(
                textCommissionValue,
                LPR.create(LPR.WRAP.toInt(), heightConst2).right().marginTop(heightConst2).get()
            )

            line.setBackgroundColor(Color.GRAY)
            addView(line, LPR.create(RealSizes.d1).centerV().get())


        }

        /**
         * Forces the row height to heightConst, whatever height the parent offers.
         */
        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            super.onMeasure(widthMeasureSpec, heightConst.getMeasureSpec())
        }

        /**
         * Fills the row. The level number replaces "%s" in the title, and both percentages are
         * formatted by FormatHelper.getPrice with " %" appended.
         */
        fun setData(level: Int, data1: Double, data2: Double) {
            textTitle.text = getStr("reg_business_level").replace("%s", level.toString())
            textValue.text = "${FormatHelper.getPrice(data1)} %"
            textCommissionValue.text = "${FormatHelper.getPrice(data2)} %"

        }


    }

    override fun getTitle(): CharSequence
        = getStr("business_menu_cashback_icon_title")

    override fun getInAppUrl(): String
        = "/kicks/settings/${storeId}"

    /**
     * Starts the retry task while the screen is attached. After a save, completion is posted, so
     * returning to this screen finishes it.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        service.start(service.getTimeout())
        if (hasSavedSettings) {
            post { completion() }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops the retry task, so no preview is re-posted while the screen is detached.
        service.stop()

    }

    /**
     * Loads the store balance after a save. If the balance is not short, it finishes; otherwise it
     * tries to open a top-up screen in the profile shell and finishes once the balance turns
     * positive.
     */
    private fun toMarket() {
        val args = Request.Args(storeId)
        showProgress(RegApi.getKicksStoreBalance, args) {
            // The top-up screen is opened only when the store balance is insufficient
            if (Tests.ViewLoyaltySettings || it.getDouble(0.0, "balance_without_credit").toDouble() < 0.01) {
                // Resetting the test flag means it forces the top-up path only once.
                Tests.ViewLoyaltySettings = false
                // Without an IReportHelper there is no top-up screen, so the flow finishes at
                // once.
                val helper = Helpers.get(IReportHelper::class.java) ?: return@showProgress completion()
                val screen = helper.openTopUpBusinessScreen(context)
                if (screen is IScreen) {
                    // The first attach is the screen's initial display and is skipped. Each later
                    // attach reloads the balance, and completion runs only when
                    // balance_without_credit is above 0.
                    screen.addComponent(object : IComponentScreen() {
                        var isFirst = true
                        override fun onAttachScreen(iScreen: IScreen) {
                            super.onAttachScreen(iScreen)
                            if (!isFirst) {

                                showProgress(RegApi.getKicksStoreBalance, args) {
                                    if (it.getDouble(0.0, "balance_without_credit").toDouble() > 0.0) {
                                        completion()
                                    }
                                }
                            }
                            isFirst = false
                        }
                    })
                }
                // Adds the top-up screen to the first shell whose id is the profile shell. If no
                // such shell exists, completion runs instead.
                ViewHelper.SearchChildren(UIBaseNavShell::class.java, null)
                    .firstOrNull { it.shellId == Urls.shellProfile }?.addContent(screen)
                    ?: completion()

            } else {
                completion()
            }
        }

    }
}
