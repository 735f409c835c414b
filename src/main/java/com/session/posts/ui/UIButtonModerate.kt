/*
 * Shows a post's moderation-receipt state as a single button and lets the user approve or cancel a
 * delayed approval. setPost reads the status from helperModerate and picks the label and
 * background, and clicks act on whatever status the helper reports at that moment. While the post
 * is InQueue, a repeating task rewrites the label with the seconds left in the delayed-approval
 * time range. The task is stopped whenever the view leaves the window or gets a new post, and
 * restarted on attach only if the post is still InQueue.
 */
package com.session.posts.ui

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.widget.RelativeLayout
import android.widget.TextView
import com.session.core.data.DataPost
import com.session.core.extensions.click
import com.session.core.extensions.getMeasureSize
import com.session.core.extensions.getStr
import com.session.core.interfaces.IModerateReceiptHelper
import com.session.core.interfaces.ModerateReceiptStatus
import com.session.core.interfaces.isNeedModerate
import com.session.core.utils.PaintsSessia
import com.garraria.DrawableUtils
import com.garraria.RealSizes
import com.garraria.RepeatingTask
import com.garraria.shorts.LPR
import kotlin.math.ceil
import kotlin.math.max

@SuppressLint("ViewConstructor", "SetTextI18n")
class UIButtonModerate(context: Context, private val helperModerate: IModerateReceiptHelper) : RelativeLayout(context) {

    private val textView = TextView(context).apply {
        PaintsSessia.SetWhite(this, 14)
        background = DrawableUtils.Ripple(-10309289, 369098751, RealSizes.d5)
        setPadding(RealSizes.d16, RealSizes.d5, RealSizes.d16, RealSizes.d5)
        gravity = Gravity.CENTER
        minWidth = RealSizes.d100
        click {
            // With no post bound the click does nothing. InQueue is checked first, so it cancels
            // the request even if that status also counted as needing moderation, and statuses
            // matching neither branch are ignored.
            post?.let { post ->
                val status = helperModerate.getStatus(post)
                when {
                    status == ModerateReceiptStatus.InQueue -> helperModerate.cancelRequest(post)
                    status.isNeedModerate -> helperModerate.setApprovedDelayed(post)
                }
            }
        }
    }

    init {
        addView(textView, LPR.createWrap().centerV().margins(RealSizes.d5, 0, RealSizes.d5).get())
    }

    // Counts down the seconds left until the delayed approval can no longer be cancelled
    private val service = object : RepeatingTask() {
        // Each run refreshes the countdown label, so the displayed seconds can lag the real value
        // by at most one timeout.
        override fun getTimeout(): Int {
            return 200
        }

        @SuppressLint("SetTextI18n")
        override fun process() {
            val timeRange = post?.let { helperModerate.getTimeRangeOfDelayedApprove(it) }

            if (timeRange != null) {
                // Rounds up so a partial second still shows: 2300 left gives 2.3 and then 3. Once
                // past the end, -1500 gives -1.5, ceil gives -1, and max clamps it to 0.
                val seconds = ceil((timeRange.second - System.currentTimeMillis()) / 1000.0).toInt()
                val seconds2 = max(seconds, 0)
                textView.text = getStr("cancel") + "... " + seconds2
            } else {
                // Runs when there is no post or the helper returns no range. The task then stays
                // stopped until setPost or onAttachedToWindow starts it again.
                stop()
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Resumes the countdown that was stopped when the view left the window.
        post?.let {
            if (helperModerate.getStatus(it) == ModerateReceiptStatus.InQueue) {
                service.start()
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        service.stop()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The height is always forced to the shared row height, whatever the parent asks. The
        // width spec is passed through unchanged.
        super.onMeasure(widthMeasureSpec, getMeasureSize(BaseUIPanelPostButtons.heightRow))
    }

    private var post: DataPost? = null

    fun getPost(): DataPost? = post

    fun setPost(post: DataPost?) {
        this.post = post

        // Stopping first keeps a countdown for the previous post from writing into the label. A
        // null post leaves the old label and background in place.
        service.stop()

        if (post != null) {

            val status = helperModerate.getStatus(post)

            // isNeedModerate is tested before the equality checks. A status that matches none of
            // the branches keeps the previous appearance.
            when {

                status.isNeedModerate -> {
                    textView.background = DrawableUtils.Ripple(-10309289, -1426063361, RealSizes.d5)
                    textView.text = getStr("moderate_receipt_approve")
                }

                status == ModerateReceiptStatus.InQueue -> {
                    textView.background = DrawableUtils.Ripple(-2795707, -1426063361, RealSizes.d5)
                    // Cleared here because the countdown task fills in the text on its next run.
                    textView.text = ""
                    service.start()
                }

                status == ModerateReceiptStatus.InProgress -> {
                    textView.background = DrawableUtils.Round(-6710887, RealSizes.d5)
                    textView.text = getStr("moderate_receipt_approve")
                }

            }

        }

    }

}
