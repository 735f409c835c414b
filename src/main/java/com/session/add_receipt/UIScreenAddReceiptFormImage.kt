/*
 * Builds the add-receipt form for one store, with a receipt photo given by URL. The init block
 * adds rows in a fixed order: store header, attachment, total, cashback, date, optional check-ID
 * editor, file picker, comment. Each total change disables the button and schedules a cashback
 * preview after 800 ms. Only the latest preview job may update the view. While attached, a
 * 3-second task reposts the preview when the cashback shows progress and no job is pending.
 */
package com.session.add_receipt

import android.annotation.SuppressLint
import android.content.Context
import com.session.core.AppConst
import com.session.core.extensions.getCurrencyCode
import com.session.core.extensions.getStr
import com.session.core.extensions.searchCurrency
import com.session.core.extensions.sendAsync
import com.session.core.interfaces.getApi
import com.session.core.ui.UIEditor
import com.session.core.utils.DateFormats
import com.session.core.utils.LinearLayoutUtils
import com.session.core.utils.PaintsSessia
import com.session.core.utils.ResponceUtil
import com.garraria.RealSizes
import com.garraria.RepeatingTask
import com.garraria.TimeUtils
import com.garraria.shorts.LPL
import com.garraria.updater.DataResultDynamic
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

@SuppressLint("ResourceType", "ViewConstructor")
class UIScreenAddReceiptFormImage(context: Context, private val storeData: DataResultDynamic, urlReceipt: String,
                                  total: Double?) : BaseUIScreenAddReceiptForm(context, storeData.getInteger(0, "id")) {
    /**
     * Falls back to store_currency; if both keys are missing, currencyCode is null.
     */
    private val currency = storeData.getString(null, "currency") ?: storeData.getString(null, "store_currency")
    private val dataCurrency = currency?.searchCurrency()
    override val uiAttachGroup: UIItemAttachGroup = UIItemAttachGroup(context, ReceiptMedia(urlReceipt))
    private var editorId: UIEditor? = null
    private val runnable: Runnable
    private val service: RepeatingTask

    override val currencyCode: String? get() = dataCurrency?.getCurrencyCode()

    /**
     * The date is formatted as Year_Month_Day. The check-ID text is null when the store has no
     * check-ID editor.
     */
    override fun createRequestArgs(photo: List<DataResultDynamic>, id: DataResultDynamic?): Array<Any?> {
        val api = getApi().kicksApi
        return api.ArgsAddChequeSum(storeId, selectedSum, 1, photo, DateFormats.Year_Month_Day.format(selectedDate), editorId?.text?.toString(), id)
    }

    init {
        LinearLayoutUtils.addSpace(linearLayout, RealSizes.d8)
        linearLayout.addView(UIItemAddReceiptStore(context).apply { setData(0, storeData) })
        linearLayout.addView(uiAttachGroup, LPL.createMW().get())

        // A missing total starts the editor at 0.0.
        appendTotalEditor(total ?: 0.0)
        appendCashbackText()
        appendDateSpinner(getStr("today"), TimeUtils.getNow(), true)

        // The check-ID editor exists only when support_check_id is true, and its hint comes from
        // support_check_id_name.
        if (storeData.getBoolean(false, "support_check_id")) {
            editorId = UIEditor(context).apply {
                setHintText(storeData.getString("", "support_check_id_name"))
                setupTheme(UIEditor.Theme.BLACK)
                PaintsSessia.SetBlack(this, 16)
                linearLayout.addView(this, LPL.create(AppConst.HeightEditor).margins(paddingBig, RealSizes.d10, paddingBig).get())
            }
        }

        appendFilePicker()
        appendCommentEditor()

        runnable = Runnable {
            if (selectedSum <= 0) {
                uiCashback.setEmpty()
            } else {
                uiCashback.setUpdating()
                // Declared before launch so that, after the await, the coroutine can compare its
                // own job with lastJob.
                var currentJob: Job? = null
                currentJob = launch {
                    // Unlike createRequestArgs, this passes 0 as the third argument and null for
                    // photo, date, check id and id.
                    val args = getApi().kicksApi.ArgsAddChequeSum(storeId, selectedSum, 0, null, null, null, null)
                    val response = sendAsync(getApi().kicksApi.addCheque, *(args as Array<out Any>)).await()
                    // Only the latest request may update the cashback view
                    if (currentJob == lastJob) {
                        lastJob = null
                        if (response.isOk) {
                            uiCashback.setData(0, response.data)
                            // The submit button is re-enabled only after a successful preview of
                            // the current sum.
                            button.isEnabled = true
                        } else if (response.data.code_raw < 600) {
                            uiCashback.setError(ResponceUtil.GetError(response))
                        } else {
                            uiCashback.setUpdating()
                        }
                    }
                }

                lastJob = currentJob
            }
        }

        service = object : RepeatingTask() {
            override fun process() {
                // Posting only when lastJob is null avoids overlapping requests. removeCallbacks
                // prevents a second queued copy of the runnable.
                if (uiCashback.status == EnumKickbackStatus.Progress && lastJob == null) {
                    removeCallbacks(runnable)
                    post(runnable)
                }
            }

            override fun getTimeout(): Int = 3000
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Started on attach and stopped on detach, so retries only happen while the form is on
        // screen.
        service.start(service.timeout)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        service.stop()
    }

    var lastJob: Job? = null

    override fun onTotalChanged() {
        // Clearing lastJob makes any in-flight response fail the currentJob check and be ignored.
        lastJob = null
        removeCallbacks(runnable)
        button.isEnabled = false
        if (selectedSum <= 0) {
            uiCashback.setEmpty()
        } else {
            uiCashback.setUpdating()
            // Debounce: each edit removes the pending runnable. For example, typing 1 then 12
            // within 800 ms sends one request for 12.
            postDelayed(runnable, 800)
        }
    }
}
