/*
 * Shows one call result as a list row: the contact's avatar and name, a colored status line, and
 * either a play control or a status icon. setData finds the contact in the contacts cache by the
 * item id. It then picks one of four cases from the item's color, url and duration. dispatchDraw
 * paints a filled circle behind the play control in the color that matches the same field, so an
 * item must be bound before the first draw. The closing event name comes from the item, else from
 * the event cache, else from an asynchronous request that re-binds the row when it answers.
 */
package com.session.tasks.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.widget.RelativeLayout
import android.widget.TextView
import com.session.core.data.DataResultContacts
import com.session.core.interfaces.IUIPlay
import com.session.core.interfaces.api
import com.session.core.interfaces.coreUi
import com.session.core.ui.UICircleImage
import com.session.core.utils.BitmapHelper
import com.session.core.utils.PaintsSessia
import com.session.tasks.TaskDrawableIds
import com.session.tasks.api.RequestEvent
import com.session.tasks.data.DataItemResult
import com.session.tasks.data.DataResultEvents
import com.garraria.CharsStyler
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.ScreenUtils
import com.garraria.shorts.LPR
import com.garraria.ui.ImageLayout
import com.garraria.updater.ListVisualizer
import com.garraria.updater.Request
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

@SuppressLint("ResourceType")
class UIItemResult : RelativeLayout, ListVisualizer.DataBinder<DataItemResult>, ListVisualizer.ItemView<DataItemResult> {
    /**
     * Item now bound. dispatchDraw reads it, and the request callback compares against it by
     * identity to drop answers meant for an earlier item.
     */
    private var data: DataItemResult? = null
    private lateinit var image: UICircleImage

    private lateinit var textName: TextView
    private lateinit var textDesc: TextView

    private lateinit var uiPlay: IUIPlay
    private lateinit var imageStatus: ImageLayout

    /**
     * uiPlay and imageStatus share the same 34-unit box below the name. setData shows uiPlay and
     * clears imageStatus only in the playable case, and hides uiPlay in every other case.
     */
    constructor(context: Context) : super(context) {
        image = UICircleImage(context)
        addView(image, LPR.create(RealSizes.d70, RealSizes.d70).margins(RealSizes.d16, RealSizes.d10).get())

        textName = TextView(context)
        Paints.SetText(textName, "OpenSans-Regular.ttf", 16, Color.BLACK)

        addView(textName, LPR.createWrap().margins(RealSizes.d102, RealSizes.d10, RealSizes.d10).get())

        textDesc = TextView(context)
        PaintsSessia.SetBlack(textDesc, 12)
        textDesc.setPadding(0, 0, 0, RealSizes.d10)
        // The description starts at d150, past the d102 + d34 box of the play control and status
        // icon, so the text never overlaps them.
        addView(textDesc, LPR.createWrap().margins(RealSizes.d150, RealSizes.d10, RealSizes.d10).below(textName).get())


        uiPlay = coreUi.createUIPlay(context)

        addView(uiPlay, LPR.create(RealSizes.d34, RealSizes.d34).margins(RealSizes.d102, RealSizes.d10).below(textName).get())

        uiPlay.setupItemResultDrawer()

        imageStatus = ImageLayout(context)
        imageStatus.is_clear_on_detach = false
        imageStatus.setOpaque(false)
        addView(imageStatus, LPR.create(RealSizes.d34, RealSizes.d34).margins(RealSizes.d102, RealSizes.d10).below(textName).get())

        minimumHeight = RealSizes.d90
    }

    /**
     * The circle is centered in uiPlay's box and its diameter is uiPlay's width. For example, left
     * 102, top 50 and width 34 give radius 17 and center (119, 67). It is drawn before
     * super.dispatchDraw so the children paint over it. Any color other than "red" or "yellow",
     * null included, gets the third color.
     */
    override fun dispatchDraw(canvas: Canvas) {
        canvas.drawColor(Color.WHITE)

        val radius = uiPlay.width / 2
        val cx = uiPlay.left + radius
        val cy = uiPlay.top + radius

        val color =
            if (data!!.color == "red") 0xFFCA0146.toInt() else if (data!!.color == "yellow") 0xFFE4B138.toInt() else 0xFF4CD864.toInt()

        val paint = Paints.FillPaint
        paint.color = color

        canvas.drawCircle(cx.toFloat(), cy.toFloat(), radius.toFloat(), paint)

        super.dispatchDraw(canvas)
    }

    /**
     * Only swaps the reference without refreshing the texts. The new color still shows on the next
     * draw.
     */
    override fun actualizeData(data: DataItemResult) {
        this.data = data
    }

    /**
     * setData ignores its index, so 0 is only a filler.
     */
    override fun changeData(data: DataItemResult) {
        setData(0, data)
    }

    override fun setData(index: Int, d: DataItemResult) {
        data = d

        // This local `data` is the contact and shadows the field. `this.data` below is the result
        // item. An uncached contact falls back to an Unknown placeholder.
        val data = api.contactsApi.requestContacts.cacheData.getContact(data!!.id)
            ?: DataResultContacts.DataContact.Unknown()

        textName.text = data.name

        BitmapHelper.Load(image, data)


        val chars = CharsStyler.create()
        // Reset on every bind so that a recycled row never keeps the previous item's audio source
        // or visibility.
        uiPlay.setData(null)
        uiPlay.visibility = INVISIBLE

        // The cases are: "red" for hung up, "yellow" for no answer, a missing url or duration for
        // audio still in process, and otherwise a playable recording with its duration.
        if (this.data!!.color == "red") {
            chars.append(ScreenUtils.getStr("call_result_hung_up"), 0xFFCA0146.toInt())

            chars.append("\n")
            chars.append(ScreenUtils.getStr("call_result_no_audio"))

            imageStatus.Set(TaskDrawableIds.call_result_hung_up, false)
        } else if (this.data!!.color == "yellow") {
            chars.append(ScreenUtils.getStr("call_result_no_answer"), 0xFFE4B138.toInt())

            chars.append("\n")
            chars.append(ScreenUtils.getStr("call_result_no_audio"))

            imageStatus.Set(TaskDrawableIds.call_result_no_answer, false)
        } else if (this.data!!.url == null || this.data!!.duration == null) {
            chars.append(ScreenUtils.getStr("call_result_listen"), 0xFF4CD864.toInt())

            chars.append("\n")
            chars.append(ScreenUtils.getStr("call_result_audio_in_process"))

            imageStatus.Set(TaskDrawableIds.call_result_audio_in_process, false)
        } else {
            uiPlay.setData(this.data!!.url)
            uiPlay.visibility = VISIBLE


            chars.append(ScreenUtils.getStr("call_result_listen"), 0xFF4CD864.toInt())

            chars.append("\n")
            chars.append(ScreenUtils.getStr("call_result_duration") + ": ")
            // The duration is taken in seconds and multiplied by 1000 to get milliseconds, then
            // formatted as mm:ss. For example, 125 becomes 125000 ms and shows as "02:05".
            chars.appendBoldWithSize(sdf.format(Date(this.data!!.duration!!.toInt() * 1000L)), 12)

            imageStatus.Clear()
        }

        chars.append(ScreenUtils.getStr("call_result_subtitle"), 0xFF999999.toInt())

        // Name sources in order: a name already stored on the item, then the event cache, then a
        // network request. With no event_id at all, only a placeholder is shown.
        if (this.data!!.closing_event_name != null)
            chars.appendWithSize(this.data!!.closing_event_name!!, 14)
        else if (this.data!!.event_id != null) {
            val data = this.data!!
            var name: String? = null

            // A failed cast or a missing link in the chain is swallowed by the catch. name stays
            // null, and the code falls through to the request.
            if (RequestEvent.hasCache(data.event_id))
                try {
                    name = (RequestEvent.getCacheData(data.event_id) as DataResultEvents.DataEvent)
                        .closing_event
                        .event_type
                        .name
                } catch (ex: Exception) {
                }

            if (name != null) {
                // Storing the name on the item lets later binds of the same item skip the cache
                // lookup.
                this.data!!.closing_event_name = name

                chars.appendWithSize(name, 14)
            } else {
                // Placeholder that keeps the subtitle's slot until the name arrives.
                chars.appendWithSize("\n ", 14)

                // The event name arrives later; redraw only if this view still shows the same item
                RequestEvent.SendWithCallback(object : Request.ResponseCallback<DataResultEvents.DataEvent> {
                    override fun onSuccess(responce: Request.Response<DataResultEvents.DataEvent>) {
                        if (data === this@UIItemResult.data)
                            try {
                                this@UIItemResult.data!!.closing_event_name = responce.data
                                    .closing_event
                                    .event_type
                                    .name
                                // The item now has closing_event_name, so this re-bind takes the
                                // first branch and sends no further request.
                                setData(0, this@UIItemResult.data!!)
                            } catch (ex: Exception) {
                            }
                    }

                    override fun onError(responce: Request.Response<DataResultEvents.DataEvent>) {
                    }
                }, data.event_id)
            }
        } else
            chars.appendWithSize("\n ", 14)

        textDesc.text = chars.get()
    }


    companion object {
        /**
         * One formatter is shared by every row. Because it uses UTC, a milliseconds value formats
         * as a plain duration with no local offset added.
         */
        private var sdf = SimpleDateFormat("mm:ss").apply { timeZone = TimeZone.getTimeZone("UTC") }
    }
}
