/*
 * Loads the cropper module. On load it registers itself in `Helpers` under the qualified name of
 * `ICropperHelper`, and `perform` opens `DialogEditBitmap` with the given bitmap, crop type, width
 * and callback. `@Keep` keeps the class through code shrinking.
 */
package com.session.cropper

import android.content.Context
import android.graphics.Bitmap
import androidx.annotation.Keep
import com.session.core.interfaces.ICropperHelper
import com.garraria.image.CropType
import com.garraria.modules.Helpers
import com.garraria.modules.IModuleLoader

@Keep
class ModuleLoader: IModuleLoader(), ICropperHelper {

    override fun onLoad() {
        super.onLoad()
        Helpers.register("com.session.core.interfaces.ICropperHelper", this)
    }

    override fun perform(
        context: Context,
        bitmap: Bitmap,
        cropType: CropType,
        expectedWidth: Int?,
        callback: (Bitmap) -> Unit
    ) {
        DialogEditBitmap.show(context, bitmap, cropType, expectedWidth, callback)
    }

    override fun getName() = super.getName()
}
