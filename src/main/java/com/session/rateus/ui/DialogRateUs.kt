/*
 * Shows a rating dialog that starts with a star bar and "rate later" and "don't remind" buttons,
 * then switches to a review panel once a star value is picked. The rating goes to
 * RateusApi.getRate behind a progress indicator. The result's "reviews" list supplies one
 * suggested positive text and, optionally, one negative text. If no positive text comes back, the
 * dialog skips the panel, opens the store listing through writeReview() and closes. Every view is
 * built as a property initializer and stacked into the root from getContentView() in the init
 * block, so that root must already be assigned when init runs.
 */
package com.session.rateus.ui

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.session.core.AppConst
import com.session.core.dialog.AbstractTitleDialogView
import com.session.core.dialog.showProgress
import com.session.core.extensions.Args
import com.session.core.extensions.click
import com.session.core.extensions.copyToClipboard
import com.session.core.extensions.getStr
import com.session.core.extensions.gone
import com.session.core.extensions.setBackgroundSafe
import com.session.core.extensions.visible
import com.session.core.ui.ResourceImageLayout
import com.session.core.utils.LinearLayoutUtils
import com.session.core.utils.PaintsSessia
import com.session.rateus.ComponentActivityRateus
import com.session.rateus.api.RateusApi
import com.garraria.DrawableUtils
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.shorts.LPL
import com.garraria.shorts.LPR
import com.garraria.updater.DataResultDynamic

internal class DialogRateUs(context: Context) : AbstractTitleDialogView(context) {
    /**
     * Builds the vertical root, keeps it in container for the init block to fill, and touches only
     * context.
     */
    override fun getContentView(): View {
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        LinearLayoutUtils.setAnimations(layout)
        container = layout
        return container
    }


    /**
     * The bundle is ignored both ways, so the chosen rating and panel state are never written to
     * or read from it.
     */
    override fun setDialogBundle(bundle: Bundle?) {}

    override fun createDialogBundle(bundle: Bundle?) {}


    // Filled by getContentView()
    private lateinit var container: LinearLayout


    private val strokeColor = Color.rgb(232, 233, 234)
    private val grayBkColor = Color.rgb(245, 245, 245)
    private val buttonHeight = RealSizes.d45
    private val buttonFontSize = 17

    /**
     * Set only while the rating result is parsed. It stays null until a positive review with an id
     * arrives, and while it is null btnCopyAndWrite reports nothing to putRate.
     */
    private var positiveReviewId: Int? = null

    private val image = ResourceImageLayout(context).apply {
        setResource("baba_welcome_webp", false)
    }

    private val title = TextView(context).apply {
        PaintsSessia.SetBlack(this, 18)
        text = getStr("your_rate_sessia")
        gravity = Gravity.CENTER_HORIZONTAL
    }

    /**
     * Indicator style gives the look, but setIsIndicator(false) keeps it touchable; numStars and
     * max are both 5.
     */
    private val ratingBar = StarRatingBar(context, null, android.R.attr.ratingBarStyleIndicator).apply {
        numStars = 5
        max = 5
        setIsIndicator(false)

        // Fires on every change, so each new star value sends another getRate request; toInt()
        // truncates, so 3.5 becomes 3.
        setOnRatingBarChangeListener { _, rating, _  ->
            val ratingInt = rating.toInt()
            // On success the rating is stored, the title changes, and the image and first buttons
            // give way to the review panel before the reviews are read.
            RateusApi.getRate.showProgress(Args(ratingInt)) {
                ComponentActivityRateus.selectedRating = ratingInt
                title.text = getStr("thanks_for_rate")
                image.gone()
                containerButtons.gone()
                containerReview.visible()

                var positiveText: String? = null
                var negativeText: String? = null
                // Entries without text are skipped, and a missing isGood counts as false. Later
                // entries overwrite earlier ones, so with two good reviews the last one wins. A
                // good entry without an id changes neither positiveText nor positiveReviewId.
                it.itterate("reviews", DataResultDynamic.ItemVisitor { item ->
                    val rev = item.getString(null, "text")
                    if(rev != null) {
                        val isGood: Boolean = item.getBoolean(false, "isGood")
                        if(isGood) {
                            val id = item.getInteger(null, "id")
                            if(id != null) {
                                positiveText = rev
                                positiveReviewId = id
                            }
                        } else {
                            negativeText = rev
                        }
                    }
                })

                // With no positive text the store opens at once and the dialog closes; writeReview
                // copies goodReview's current text, which this callback has not set.
                if(positiveText.isNullOrBlank()) {
                    writeReview()
                    hide()
                } else {
                    goodReview.text = positiveText
                }

                // The negative title and text are shown or hidden together, so a blank text hides
                // its heading too.
                if(negativeText.isNullOrBlank()) {
                    frameBadTitle.gone()
                    badReview.gone()
                } else {
                    badReview.text = negativeText
                    frameBadTitle.visible()
                    badReview.visible()
                }

            }.setOnError {
                hide()
                true
            }
        }
    }


    private val bottomTitle = TextView(context).apply {
        PaintsSessia.SetBlack(this, 17)
        text = getStr("your_rate_sessia")
        gravity = Gravity.CENTER_HORIZONTAL
    }

    /**
     * containerReview gives this view a fixed d80 height; ScrollingMovementMethod and the fading
     * edge let longer text scroll inside it.
     */
    private val goodReview = TextView(context).also {
        it.isVerticalFadingEdgeEnabled = true
        it.movementMethod = ScrollingMovementMethod()
        it.setBackgroundSafe(DrawableUtils.Combine(DrawableUtils.Round(grayBkColor, RealSizes.f5), DrawableUtils.RoundStroke(strokeColor, RealSizes.f05, RealSizes.f5)))
        val padding = RealSizes.d8
        it.setPadding(padding, padding, padding, padding)
        PaintsSessia.SetBlack(it, 14)
    }

    private val btnCopyAndWrite = RelativeLayout(context).also {
        it.setBackgroundSafe(DrawableUtils.Ripple(AppConst.ColorButton, (0xAAFFFFFF).toInt(), RealSizes.d10))
        TextView(context).apply {
            Paints.SetText(this, "OpenSans-Regular.ttf", buttonFontSize, Color.WHITE)
            text = getStr("copy_write_review")
        }.also { text -> it.addView(text, LPR.createWrap().center().get()) }
        // Reports the positive review id only when one was parsed, then copies the text, opens the
        // store and closes the dialog.
        it.click {
            positiveReviewId?.let { RateusApi.putRate.Send(it) }
            writeReview()
            hide()
        }
    }

    /**
     * Its children are added in containerReview's initializer; the rating callback toggles its
     * visibility.
     */
    private val frameBadTitle = RelativeLayout(context)

    /**
     * Unlike goodReview, this one wraps its content (createMW) instead of scrolling at a fixed
     * height.
     */
    private val badReview = TextView(context).also {
        it.setBackgroundSafe(DrawableUtils.Combine(DrawableUtils.Round(grayBkColor, RealSizes.f5), DrawableUtils.RoundStroke(strokeColor, RealSizes.f05, RealSizes.f5)))
        val padding = RealSizes.d8
        it.setPadding(padding, padding, padding, padding)
        PaintsSessia.SetBlack(it, 14)
    }

    private val btnWriteLater = RelativeLayout(context).also {
        it.setBackgroundSafe(DrawableUtils.Combine(DrawableUtils.Ripple(Color.WHITE, (0x444F47D7).toInt(), RealSizes.d10), DrawableUtils.RoundStroke(Color.rgb(0, 0, 0), RealSizes.f05, RealSizes.f10)))
        TextView(context).apply {
            Paints.SetText(this, "OpenSans-Regular.ttf", buttonFontSize, Color.BLACK)
            text = getStr("write_later")
        }.also { text -> it.addView(text, LPR.createWrap().center().get()) }
        it.click {
            hide()
        }
    }

    /**
     * The suppression covers the hard-coded view ids assigned to the checkboxes below.
     */
    @SuppressLint("ResourceType")
    private val containerReview = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        addView(bottomTitle, LPL.createMW().get())

        addView(View(context).apply {
            setBackgroundColor(strokeColor)
        }, LPL.create(RealSizes.d1).marginTop(RealSizes.d12).get())

        val checkbox = ResourceImageLayout(context).apply {
            id = 1001
            setResource("check_box_checked_green_svg", false)
        }

        // This local title shadows the dialog's title property inside this block.
        val title = TextView(context).apply {
            PaintsSessia.SetAccent(this, 16)
            text = getStr("write_good_review")
        }
        val titleFrame = RelativeLayout(context).also {
            it.addView(checkbox, LPR.create(RealSizes.d30, RealSizes.d32).marginTop(RealSizes.d6).get())
            it.addView(title, LPR.createMW().rightOf(checkbox.id).marginLeft(RealSizes.d8).centerV().get())
        }
        addView(titleFrame, LPL.createMW().marginTop(RealSizes.d12).get())
        addView(goodReview, LPL.create(RealSizes.d80).marginTop(RealSizes.d12).get())
        addView(btnCopyAndWrite, LPL.create(buttonHeight).marginTop(RealSizes.d16).get())

        /* Bad Review layout */
        val badCheckbox = ResourceImageLayout(context).apply {
            // Same id as the good checkbox; each lives in its own RelativeLayout, so the rule
            // below still finds a sibling.
            id = 1001
            setResource("check_box_crossed_red_svg", false)
        }
        val badTitle = TextView(context).apply {
            PaintsSessia.SetAccent(this, 16)
            text = getStr("useless_feedback")
        }

        frameBadTitle.also {
            it.addView(badCheckbox, LPR.create(RealSizes.d30, RealSizes.d32).get())
            // rightOf(checkbox.id) resolves to 1001, and within frameBadTitle the sibling with
            // that id is badCheckbox, so badTitle sits to its right.
            it.addView(badTitle, LPR.createMW().rightOf(checkbox.id).marginLeft(RealSizes.d8).centerV().get())
        }
        addView(frameBadTitle, LPL.createMW().marginTop(RealSizes.d12).get())
        addView(badReview, LPL.createMW().marginTop(RealSizes.d12).get())
        addView(btnWriteLater, LPL.create(buttonHeight).marginTop(RealSizes.d16).get())

        // Hidden until a rating request succeeds.
        gone()
    }

    private val btnRateLater = RelativeLayout(context).also {
        it.setBackgroundSafe(DrawableUtils.Combine(DrawableUtils.Ripple(Color.WHITE, (0x444F47D7).toInt(), RealSizes.d10), DrawableUtils.RoundStroke(Color.rgb(0, 0, 0), RealSizes.f05, RealSizes.f10)))
        TextView(context).apply {
            Paints.SetText(this, "OpenSans-Regular.ttf", buttonFontSize, Color.BLACK)
            text = getStr("rate_later")
        }.also { text -> it.addView(text, LPR.createWrap().center().get()) }
        it.click {
            hide()
        }
    }

    private val btnDontRemind = RelativeLayout(context).also {
        it.setBackgroundSafe(DrawableUtils.Combine(DrawableUtils.Ripple(Color.WHITE, (0x444F47D7).toInt(), RealSizes.d10), DrawableUtils.RoundStroke(Color.rgb(0, 0, 0), RealSizes.f05, RealSizes.f10)))
        TextView(context).apply {
            Paints.SetText(this, "OpenSans-Regular.ttf", buttonFontSize, Color.BLACK)
            text = getStr("rate_never")
        }.also { text -> it.addView(text, LPR.createWrap().center().get()) }
        it.click {
            // Sends -1 through the same getRate call used for star values, but without the
            // progress wrapper or a success handler.
            RateusApi.getRate.Send(-1)
            hide()
        }
    }

    /**
     * Visible at first; a successful rating hides it.
     */
    private val containerButtons = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        addView(btnRateLater, LPL.create(buttonHeight).get())
        addView(btnDontRemind, LPL.create(buttonHeight).marginTop(RealSizes.d16).get())
        visible()
    }

    /**
     * Copies the suggested text to the clipboard, then opens this app's own package on the store,
     * first through the market: scheme and then through the web URL.
     */
    internal fun writeReview() {
        copyToClipboard(goodReview.text)
        val uri = Uri.parse("market://details?id=" + context.packageName)
        val intent = Intent(Intent.ACTION_VIEW, uri)
        // API 21 and above add NEW_DOCUMENT, older levels add CLEAR_TASK; both levels add
        // NO_HISTORY and MULTIPLE_TASK.
        intent.addFlags(
            if (Build.VERSION.SDK_INT >= 21)
                Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NEW_DOCUMENT or Intent.FLAG_ACTIVITY_MULTIPLE_TASK
            else
                Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK
        )
        // Only the market: launch is guarded; if nothing handles the web URL either, that second
        // exception propagates to the caller.
        try {
            ContextCompat.startActivity(context, intent, null)
        } catch (e2: ActivityNotFoundException) {
            val intent2 = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("http://play.google.com/store/apps/details?id=" + context.packageName)
            )
            ContextCompat.startActivity(context, intent2, null)
        }
    }


    /**
     * Runs after every property initializer, so all views exist; the base title is hidden and the
     * sections are stacked as image, title, stars, review panel, then buttons.
     */
    init {
        uiTitle.gone()
        container.addView(
            image,
            LPL.create(RealSizes.d180).marginTop(RealSizes.d16).get()
        )
        container.addView(
            title,
            LPL.createMW().marginTop(RealSizes.d12).get()
        )
        container.addView(
            ratingBar,
            LPL.createWrap().marginTop(RealSizes.d4).gravity(Gravity.CENTER_HORIZONTAL).get()
        )
        // The review panel and the button column both sit in the root, but only one of them is
        // visible at a time.
        container.addView(
            containerReview,
            LPL.create().margins(
                RealSizes.d16,
                RealSizes.d4, RealSizes.d16, RealSizes.d16
            ).get()
        )
        container.addView(
            containerButtons,
            LPL.create().margins(
                RealSizes.d32,
                RealSizes.d16, RealSizes.d32, RealSizes.d16
            ).get()
        )
    }
}
