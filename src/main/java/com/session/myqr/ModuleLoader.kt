/*
 * Registers the MyQr module and decides which QR screen opens for each route. onLoad maps URL
 * patterns to screen class names and publishes this loader as the IMyqrHelper implementation.
 * createScreen picks the screen from its arguments and the current app type, and terminal scanning
 * is delegated to QRScannerHelper.
 */
package com.session.myqr

import android.content.Context
import android.view.View
import androidx.annotation.Keep
import com.session.core.AppType
import com.session.core.Urls
import com.session.core.interfaces.IMyqrHelper
import com.session.myqr.ui.UIScreenShowBusinessQR
import com.session.myqr.ui.UIScreenShowQRV2
import com.garraria.modules.Helpers
import com.garraria.modules.IModuleLoader

@Keep
class ModuleLoader : IModuleLoader(), IMyqrHelper {
    override fun getName(): String  = "MyQr"

    /**
     * An explicit goto and arg pair always opens UIScreenShowQRV2 with them; otherwise business
     * apps get the business screen, and other apps get UIScreenShowQRV2 with no arguments.
     */
    override fun createScreen(context: Context, goto: String?, arg: String?): View {
        return if (goto != null && arg != null) UIScreenShowQRV2(context, goto, arg)
        else if (AppType.BUSINESS.isCurrent) UIScreenShowBusinessQR(context)
        else UIScreenShowQRV2(context, null, null)
    }

    override suspend fun scanForTerminalAsync(context: Context, id: String?) = QRScannerHelper.scanForTerminalAsync(context, id)

    override fun onLoad() {
        Urls.registerUrl("/qr/any/%s", "com.session.myqr.ui.UIScreenShowAnyQR")

        super.onLoad()
        // The key is the fully qualified name of the IMyqrHelper interface.
        Helpers.register("com.session.core.interfaces.IMyqrHelper", this)

        Urls.registerUrl("/registration", "com.session.myqr.ui.UIScreenShowQRV2")
        Urls.registerUrl("/registration/%s", "com.session.myqr.ui.UIScreenShowQRV2")
        // Both registration routes stay mapped to UIScreenShowQRV2 while also being marked
        // deprecated.
        Urls.registerDeprecated("/registration")
        Urls.registerDeprecated("/registration/%s")

        // The same "/myqr" route leads to a different screen class depending on the app type.
        Urls.registerUrl("/myqr", if (AppType.BUSINESS.isCurrent) "com.session.myqr.ui.UIScreenShowBusinessQR" else "com.session.myqr.ui.UIScreenShowQRV2")
        if (AppType.BUSINESS.isCurrent) {
        }
        Urls.registerUrl("/qr/%s", "com.session.myqr.ui.UIScreenShowQRV2")
    }
}
