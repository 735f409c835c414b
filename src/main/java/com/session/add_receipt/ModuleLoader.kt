/*
 * Plugs the add-receipt feature into the core module system, and once loaded registers itself
 * under the IAddReceiptHelper name with Helpers. It offers two entry points that both navigate by
 * handing a new screen to toContent. selectImage picks a photo, reads a total from it when
 * firebaseMLOpt is available, and opens the image-based receipt form. startAddReceiptTunnel picks
 * the first screen of the flow from the cached profile.
 */
package com.session.add_receipt

import android.content.Context
import androidx.annotation.Keep
import com.session.core.api.getRequestProfile
import com.session.core.components.ICoreModuleLoader
import com.session.core.data.DataResultProfile
import com.session.core.extensions.getStr
import com.session.core.extensions.hideProgress
import com.session.core.extensions.showProgress
import com.session.core.interfaces.IAddReceiptHelper
import com.session.core.interfaces.firebaseMLOpt
import com.session.core.toContent
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.utils.PickFileParamsBuilder
import com.session.core.utils.pickFile
import com.garraria.modules.Helpers
import com.garraria.updater.DataResultDynamic

@Keep
public class ModuleLoader : ICoreModuleLoader(), IAddReceiptHelper {
    override fun getName(): String
        = "AddReceipt"

    override fun onLoad() {
        super.onLoad()
        // Registration runs after the base class's own onLoad. The key is the interface's
        // qualified name written as a plain string, so renaming the interface would not change it.
        Helpers.register("com.session.core.interfaces.IAddReceiptHelper", this)
    }

    override fun selectImage(screen: BaseScreen, storeData: DataResultDynamic) {
        pickFile(screen, PickFileParamsBuilder
                .photo()
                .maxDimension(1600)
                .title(getStr("check_photo_source"))
                .resultUrl { data, url ->
                    val opt= firebaseMLOpt
                    // Without firebaseMLOpt the form opens at once with a null total. With it,
                    // progress stays visible until onTotal arrives, and the total passed on may
                    // still be null.
                    if (opt!=null){
                        showProgress()
                        opt.analyzeBitmap(data.bitmap, onTotal = { float : Double?->
                            hideProgress()
                            toContent(UIScreenAddReceiptFormImage(screen.context, storeData, url,
                                    float))
                        })
                    }else {
                        toContent(UIScreenAddReceiptFormImage(screen.context, storeData, url,
                                null))
                    }
                })
    }

    // Opens QR scanning when the profile's country supports it, otherwise the market selection
    override fun startAddReceiptTunnel(context: Context) {
        // A missing cached profile, country or support_qr value counts as false, so QR scanning
        // opens only when the flag is explicitly true.
        toContent(if (getRequestProfile().getCacheData()?.country?.support_qr?:false){
            UIScreenAddReceiptScanQR(context, null)
        }else UIScreenAddReceiptSelectMarket(context, true))
    }

}
