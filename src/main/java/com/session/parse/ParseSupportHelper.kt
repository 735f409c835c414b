/*
 * Sends user support messages to a Parse backend as "SupportMessages" objects with the message,
 * device ID, user agent, the cached profile's member id and name, and an optional JPEG screenshot.
 * SendSupportMessage takes the screenshot on the calling thread, then builds and saves the object
 * inside ThreadHelper.executeHttp. ScreenShotSaver builds a similar "Screenshots" object and saves
 * it on whatever thread invokes it. getBitmapScreenshot renders the current activity window and
 * open dialog windows into an RGB_565 bitmap.
 */
package com.session.parse

import android.graphics.Bitmap
import com.parse.ParseFile
import com.parse.ParseObject
import com.session.core.BaseApp
import com.session.core.api.requestProfile
import com.session.core.dialog.AbstractDialogView
import com.session.core.utils.FioHelper
import com.garraria.AbstractActivity
import com.garraria.AppInfo
import com.garraria.DeviceIdentifier
import com.garraria.Display
import com.garraria.ThreadHelper
import com.garraria.io.IO

object ParseSupportHelper {

    fun SendSupportMessage(bitmap: Bitmap?, message: String)
    {
        // Without a passed bitmap a full-height capture is taken; it is null when there is no
        // activity or it isn't started, and then no "screenshot" field is sent.
        val screenshot = bitmap ?: this@ParseSupportHelper.getBitmapScreenshot(null)

        ThreadHelper.executeHttp {
            val parseObject = ParseObject("SupportMessages")
            parseObject.acl = ParseAclFactory.createSupportMessage()
            if (screenshot!=null)
            {
                val bytes = IO.BytesJPEGFromBitmap(screenshot)
                parseObject.put("screenshot", ParseFile("shot.jpg", bytes))
            }
            parseObject.put("message", message)
            parseObject.put("device", DeviceIdentifier.ID())
            parseObject.put("ua", AppInfo.getUserAgent())
            // memberId is added only when hasMemberId is true, while name is added whenever
            // cacheData is non-null.
            if (com.session.core.api.requestProfile.hasMemberId())
                parseObject.put("memberId", requestProfile.cacheData.member_id)
            requestProfile.cacheData?.apply {
                parseObject.put("name", FioHelper.getFio(name, surname))
            }
            // Parse save() blocks until the server answers, which is why it runs inside
            // executeHttp.
            parseObject.save()
            parseObject
        }
    }

    private class ScreenShotSaver (val bitmap: Bitmap?, val message: String) : Function0<Unit>
    {
        override fun invoke() {
            val parseObject = ParseObject("Screenshots")
            if (bitmap!=null)
            {
                val bytes = IO.BytesJPEGFromBitmap(bitmap)
                parseObject.put("screenshot", ParseFile("shot.jpg", bytes))
            }
            parseObject.put("device", DeviceIdentifier.ID())
            parseObject.put("message", message)
            if (com.session.core.api.requestProfile.hasMemberId())
                parseObject.put("memberId", requestProfile.cacheData.member_id)
            requestProfile.cacheData?.apply {
                parseObject.put("name", FioHelper.getFio(name, surname))
            }
            parseObject.save()
        }
    }

    // Draws the current activity and all open dialog windows, scaled to the given height
    // (the full view height when null), without the top and bottom paddings.
    fun getBitmapScreenshot(height: Int? = null): Bitmap? {
        val root = BaseApp.currentActivity?.window?.decorView
        if (root != null)
            try
            {
                val activity = BaseApp.currentActivity as? AbstractActivity
                // An activity that is not started gives null without drawing anything.
                if (activity!=null && !activity.isStarted)
                    return null


                // For example, a 1920 px tall view with height 960 gives scale 0.5, so a 1080 px
                // width becomes 540.
                val scale: Float = (height ?: root.measuredHeight).toFloat() / root.measuredHeight

                // Paddings are removed before scaling: a 1920 px view with paddings 60 and 120 and
                // scale 0.5 gives (1920 - 180) * 0.5 = 870 px.
                val bitmap = Bitmap.createBitmap(
                    (root.measuredWidth*scale).toInt(),
                    ((root.measuredHeight - Display.topPadding - Display.bottomPadding)*scale).toInt(),
                    Bitmap.Config.RGB_565)
                val canvas = android.graphics.Canvas(bitmap)
                canvas.save()
                canvas.scale (scale, scale)
                // Shifting up by the top padding makes the top padding strip fall above the
                // bitmap's top edge.
                canvas.translate(0.0f, -Display.topPadding.toFloat())

                root.draw(canvas)

                // Dialog errors are caught on their own so the activity-only image is still
                // returned.
                try
                {
                    AbstractDialogView.Dialog.AllWindows.forEach {
                        it.draw(canvas)
                    }
                }
                catch (ex:Throwable)
                {
                    ex.printStackTrace();
                }
                canvas.restore()

                return bitmap
            }
            catch(ex:Throwable) {
                // Any failure, such as createBitmap rejecting a zero width, ends in a null result.
                ex.printStackTrace()
            }
        return null
    }

}
