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
        // Captured before the background task so the image shows the screen as it was when the
        // message was sent.
        val scr = bitmap ?: this@ParseSupportHelper.getBitmapScreenshot(null)

        ThreadHelper.executeHttp {
            val m = ParseObject("SupportMessages")
            m.acl = ParseAclFactory.createSupportMessage()
            // A message is still saved when no screenshot could be taken.
            if (scr!=null)
            {
                val bs = IO.BytesJPEGFromBitmap(scr)
                m.put("screenshot", ParseFile("shot.jpg", bs))
            }
            m.put("message", message)
            m.put("device", DeviceIdentifier.ID())
            m.put("ua", AppInfo.getUserAgent())
            if (com.session.core.api.requestProfile.hasMemberId())
                m.put("memberId", requestProfile.cacheData.member_id)
            requestProfile.cacheData?.apply {
                m.put("name", FioHelper.getFio(name, surname))
            }
            m.save()
            m
        }
    }

    private class ScreenShotSaver (val bitmap: Bitmap?, val message: String) : Function0<Unit>
    {
        override fun invoke() {
            val m = ParseObject("Screenshots")
            if (bitmap!=null)
            {
                val bs = IO.BytesJPEGFromBitmap(bitmap)
                m.put("screenshot", ParseFile("shot.jpg", bs))
            }
            m.put("device", DeviceIdentifier.ID())
            m.put("message", message)
            if (com.session.core.api.requestProfile.hasMemberId())
                m.put("memberId", requestProfile.cacheData.member_id)
            requestProfile.cacheData?.apply {
                m.put("name", FioHelper.getFio(name, surname))
            }
            m.save()
        }
    }

    // Draws the current activity and all open dialog windows, scaled to the given height
    // (the full view height when null), without the top and bottom paddings.
    fun getBitmapScreenshot(integer: Int? = null): Bitmap? {
        val root = BaseApp.currentActivity?.window?.decorView
        if (root != null)
            try
            {
                val ca = BaseApp.currentActivity as? AbstractActivity
                // An activity that is not started gives no screenshot.
                if (ca!=null && !ca.isStarted)
                    return null


                // For example, a 1920 px tall view with integer 960 gives scale 0.5, so a 1080 px
                // width becomes 540.
                val scale: Float = (integer ?: root.measuredHeight).toFloat() / root.measuredHeight

                // RGB_565 has no alpha and uses half the memory of ARGB_8888.
                val bitmap = Bitmap.createBitmap(
                    (root.measuredWidth*scale).toInt(),
                    ((root.measuredHeight - Display.topPadding - Display.bottomPadding)*scale).toInt(),
                    Bitmap.Config.RGB_565)
                val canvas = android.graphics.Canvas(bitmap)
                canvas.save()
                canvas.scale (scale, scale)
                // Applied after the scale, so the shift is in unscaled pixels; the top padding
                // lands above the bitmap and the bottom padding falls past its reduced height.
                canvas.translate(0.0f, -Display.topPadding.toFloat())

                root.draw(canvas)

                // Dialog drawing failures are caught here so the activity image is still returned.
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
                ex.printStackTrace()
            }
        return null
    }

}
