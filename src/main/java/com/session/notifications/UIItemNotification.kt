/*
 * A list row for one notification. setData builds small text rows from the title or associated
 * user name, the message, the date and any non-custom attachments. It then loads an icon and binds
 * the new-item counter background to the notification's id. A tap plays the first attachment when
 * it is audio, or opens its path when it is custom. When the row leaves the window, a notification
 * still marked new in group 2 is marked read.
 */
package com.session.notifications

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import com.session.core.Events
import com.session.core.toContent
import com.session.core.extensions.click
import com.session.core.interfaces.IAudioHelper
import com.session.core.interfaces.Param
import com.session.core.interfaces.getCounters
import com.session.core.ui.UIItemSmall
import com.session.core.utils.BitmapHelper
import com.session.core.utils.CheckNewDataHelper
import com.session.core.utils.StatusHelper
import com.session.notifications.DataResultNotifications.DataNotification
import com.garraria.EventsUtils
import com.garraria.ScreenUtils
import com.garraria.image.ImageLoader
import com.garraria.modules.Helpers
import com.garraria.updater.ListVisualizer

class UIItemNotification(context: Context) : UIItemSmall(context), ListVisualizer.DataBinder<DataNotification>, ListVisualizer.ItemView<DataNotification> {

    private var data: DataNotification? = null

    /**
     * The counter background is drawn in onDraw over a white fill, and setData binds it to the
     * notification id.
     */
    private val drawableCounter = getCounters().createDrawableCounterItemBackground(this)

    init {
        background = drawableCounter
        setHasBackground(false)
        setHasDivider(false)
        click {
            if (data != null) {
                // Only the first attachment responds to a tap.
                if ((data?.attachements?.size ?: 0) > 0) {
                    val attachment = data?.attachements?.getOrNull(0)
                    if (attachment?.isAudio == true) {
                        val audioHelper = Helpers.get(IAudioHelper::class.java)
                        // Audio opens a player titled with the "audio_title" string and the type
                        // name, then shows it as content.
                        audioHelper?.createPlayer(context, Param(ScreenUtils.getStr("audio_title"),
                                attachment.type.name,
                                null,
                                attachment.path))?.toContent()
                    } else if (attachment?.isCustom == true) {
                        EventsUtils.Event(Events.toContentUrl, attachment.path)
                    }
                }
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (data != null) {
            // Group 2 is the group RequestNotifications uses in checkNew, so a new item that
            // scrolls off screen counts as read.
            if (CheckNewDataHelper.isNew(2, data?.id)){
                CheckNewDataHelper.read(2, data?.id)
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        // The drawing order is white fill, then counter background, then the base content, so the
        // text stays on top.
        canvas.drawColor(Color.WHITE)
        drawableCounter.draw(canvas)
        super.onDraw(canvas)
    }

    override fun changeData(data: DataNotification) {
        // changeData passes position 0, which setData does not use.
        setData(0, data)
    }


    override fun setData(position: Int, data: DataNotification) {
        this.data = data
        val itemsSmall: ArrayList<DataItemSmall> = ArrayList()
        // The title is the explicit title, or else the associated user's name and surname. With a
        // title, the message becomes a secondary line; without one, it becomes the main name row.
        var hasTitle = (data.title ?: "").isNotEmpty()
        if (hasTitle) {
            itemsSmall.add(StatusHelper.NameMedium(data.title, null))
        } else if (data.assoc_user != null) {
            hasTitle = true
            itemsSmall.add(StatusHelper.NameMedium(data.assoc_user!!.name, data.assoc_user!!.surname))
        }
        // A blank or whitespace-only message adds no row.
        if ((data.message ?: "").trim().isNotEmpty()) {
            if (hasTitle) {
                itemsSmall.add(NotificationMessageItem(data))
            } else {
                itemsSmall.add(StatusHelper.Name(data.message, null))
            }
        }
        if (data.created_date != null) {
            itemsSmall.add(StatusHelper.Date(data.created_date, 2, data.id))
        }
        data.attachements?.forEach {
            // Custom attachments get no row and can only be reached by tapping.
            if (!it.isCustom) {
                itemsSmall.add(NotificationAttachmentItem(it))
            }
        }

        setData(true, null, itemsSmall, null, null, true)
        // The icon comes from url_icon first. Otherwise BitmapHelper gets the user's name, surname
        // and photo, with null when there is no photo. Failing that, it gets the title and
        // message.
        if (data.url_icon != null) {
            ImageLoader.Load(imageView, data.url_icon)
        } else if (data.assoc_user != null) {
            if (data.assoc_user?.photo == null) {
                BitmapHelper.Load(imageView, data.assoc_user!!.name, data.assoc_user!!.surname, null)
            } else {
                BitmapHelper.Load(imageView, data.assoc_user!!.name, data.assoc_user!!.surname, data.assoc_user!!.photo)
            }
        } else {
            BitmapHelper.Load(imageView, data.title, data.message, null)
        }
        // The key matches the counter registered in RequestNotifications, so the background
        // reflects this id's new state.
        drawableCounter.setData("notifications_count", data.id)
    }

    override fun actualizeData(data: DataNotification) {

    }
}
