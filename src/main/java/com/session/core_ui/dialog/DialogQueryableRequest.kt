/*
 * A search dialog that loads rows matching the typed text from an IListRequest into a list and
 * hands the tapped row's data to callbackData before hiding itself. Each edit to the search field
 * is trimmed and checked against minimumLength. A long enough query is posted with a short delay,
 * and any earlier pending query is cancelled first. A shorter one calls the overridable
 * onSetEmptyList hook instead. The init block adds its views to frame, which getContentView
 * creates, so that method must have run before init reaches those calls.
 */
package com.session.core_ui.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import com.session.core.AppConst
import com.session.core.dialog.AbstractTitleDialogView
import com.session.core.extensions.addTextWatcher
import com.session.core.extensions.getStr
import com.session.core.ui.UIEditor
import com.session.core.ui.UISessionRequestRecycle
import com.garraria.KeyboardHelper
import com.garraria.RealSizes
import com.garraria.StringResources
import com.garraria.shorts.LPR
import com.garraria.updater.IListRequest
import com.garraria.updater.Request

@SuppressLint("ViewConstructor")
open class DialogQueryableRequest(
    context: Context,
    private val request:IListRequest,
    private val args:Array<Any>,
    private val minimumLength:Int = 2,
    editSearchHint:String = getStr("search"),
    var callbackData:(Any)->Unit,
) : AbstractTitleDialogView(context) {

    /**
     * Holds the pending query so that a newer keystroke can cancel it before it runs.
     */
    private var workRunnable:Runnable? = null
    private var editSearch:UIEditor
    protected lateinit var listView:UISessionRequestRecycle
    private lateinit var frame:RelativeLayout

    override fun createDialogBundle(b: Bundle) {}

    override fun setDialogBundle(b: Bundle) {}

    init {
        editSearch = UIEditor(context).also {
            it.setupGrayFormColors()
            it.setHintText(editSearchHint)
            // Focus stays off at creation and is enabled 100 ms later.
            it.isFocusable = false
            it.postDelayed({
                it.isFocusable = true
                it.isFocusableInTouchMode = true
            }, 100)
            // Queries the list with the trimmed text appended to the request arguments
            it.addTextWatcher { editable ->
                val text = editable.toString()

                val query = text.trim()
                // With the default minimumLength of 2, the input "a " trims to "a" (length 1) and
                // shows the empty state, while "ab" runs a query.
                if (query.length >= minimumLength) {
                    // Cancelling the previous runnable means that, of several edits made within 10
                    // ms, only the last one queries the list.
                    workRunnable?.also { runnable ->
                        it.handler.removeCallbacks(runnable)
                    }
                    workRunnable = Runnable {
                        // The query is passed after args, so args ("x", 5) with the query "ab"
                        // become ("x", 5, "ab").
                        listView.setData(
                            request,
                            *args, query
                        )
                        listView.requestUpdate()
                    }
                    it.handler.postDelayed(workRunnable!!, 10)
                }else{
                    onSetEmptyList()
                }
            }
        }

        listView = UISessionRequestRecycle(context).also {
            it.hasFirstUpdate = true
            it.setOnItemClick { view, position, data->
                callbackData(data)
                hide()
            }
        }


        setTitle(StringResources.getStr("search"))
        // frame is lateinit and is assigned only in getContentView; if that has not run by this
        // point, this access throws.
        frame.addView(editSearch, LPR
            .create(AppConst.HeightEditor)
            .margins(RealSizes.d20,0,RealSizes.d20)
            .get())

        // The list is eight country-item heights tall minus the editor height, and its top margin
        // equals the editor height, so the editor and list together take eight item heights.
        frame.addView(listView, LPR
            .create(AppConst.HeightItemCountry * 8 - AppConst.HeightEditor)
            .marginTop(AppConst.HeightEditor)
            .get())

        // Posting defers the hook until after construction has finished, so a subclass override
        // runs only once that subclass's own fields are initialized.
        this.post {
            onSetEmptyList()
        }
    }

    override fun getContentView(): View {
        frame = RelativeLayout(context)
        return frame
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The keyboard opens 800 ms after attach, which is after the 100 ms focus enable.
        postDelayed({
            KeyboardHelper.Open(editSearch)
        }, 800)
    }
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        (request as? Request<*>)?.clearMemoryCache()
    }
    /**
     * Called for queries shorter than minimumLength and once after construction; by default it
     * does nothing.
     */
    protected open fun onSetEmptyList() {

    }
}
