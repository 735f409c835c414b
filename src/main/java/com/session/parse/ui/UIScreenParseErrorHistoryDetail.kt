/*
 * A detail screen for a single error-history record. The constructor is private; Create builds the
 * screen and, if construction throws, logs the exception and returns an error screen instead. The
 * record is shown as the only item of a list, copied with "2" appended to its subtype, and the
 * companion's init registers ErrorHistoryItemView for the error-history subtype plus "2", so that
 * copy is drawn by the detail row view. This only works when the record's subtype equals
 * Parse.parseErrorHistory.subtype. The list is refreshed each time the screen is attached to a
 * window.
 */
package com.session.parse.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.view.View
import com.session.core.ui.UIScreenError
import com.session.core.ui.UISessionRequestRecycle
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.nav.BaseScreen
import com.session.parse.Parse
import com.garraria.AppInfo
import com.garraria.Logger
import net.iharder.Base64
import com.garraria.shorts.LPR
import com.garraria.ui.ImageTarget
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.ListVisualizer
import java.io.IOException

class UIScreenParseErrorHistoryDetail private constructor(context: Context, val data: DataResultDynamic.DataItemDynamic) :
    BaseScreen(context) {

    val listView = UISessionRequestRecycle(context)

    init {
        setBackgroundColor(Color.WHITE)

        listView.setEnabled(false)
        // the "2" suffix selects the detail item view registered in the companion
        listView.setAdapter(listOf(data.copy(data.subtype + "2")))

        addView(listView, LPR.create().get())
    }

    override fun getTitle(): CharSequence =
        "Ошибки"


    override fun getIcons(): ArrayList<DataShellIcon>? =
        null

    override fun handle(what: Int, o: Any?) {
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Refreshing on every attach means the list is reloaded whenever the screen is shown
        // again, not only on first creation.
        listView.requestUpdate()
    }

    companion object {

        init {
            // A companion init runs when this class is first loaded, so the registration is in
            // place before any instance builds its list.
            ListVisualizer.Register(Parse.parseErrorHistory.subtype + "2") { context -> ErrorHistoryItemView(context) }
        }

        fun Create(context: Context, data: DataResultDynamic.DataItemDynamic): View {
            return try {
                UIScreenParseErrorHistoryDetail(context, data)
            } catch (e: Exception) {
                Logger.send(e)
                UIScreenError(context)
            }
        }

        /**
         * Decodes on the calling thread. IOException or bytes that are not an image clear the image;
         * other exceptions reach the caller.
         */
        fun LoadBase64Sync(image: ImageTarget, base64: String) {
            try {
                val bytes = Base64.decode(base64)
                // BitmapFactory returns null when the bytes are not a decodable image, which the
                // next line turns into a cleared image.
                val decodeByteArray: Bitmap? = BitmapFactory.decodeByteArray(bytes, 0, bytes.size, AppInfo.getOptions())
                if (decodeByteArray != null) image.Set(decodeByteArray, true) else image.Clear()
            } catch (ignore: IOException) {
                image.Clear()
            }
        }
    }
}
