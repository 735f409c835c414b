/*
 * Defines the helper behind admin tools, config checks, crash and support reports, screenshots,
 * and Parse object and file uploads, and exposes one lazily resolved instance of it. The first
 * read of parseHelper loads the module named by the string and then looks the helper up. Later
 * reads reuse that same object.
 */
package com.session.core.interfaces

import android.content.Context
import android.graphics.Bitmap
import com.session.core.activity.BaseActivity
import com.session.core.components.IComponentActivity
import com.session.core.dialog.AbstractTitleDialogView
import com.garraria.modules.Helpers
import com.garraria.modules.Modules
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.RequestList
import java.io.File
import kotlinx.coroutines.Deferred

interface IParseHelper {
    fun checkConfigs()
    fun isAdmin(): Boolean
    fun showAdminMenu(context: Context)
    fun showAdminLogin(context: Context)
    fun checkConfigsStorageAndUpdates()
    fun sendLastTranslations(file: File)
    fun sendCrashReport(report: String, tag: String = ""): String
    fun showDataText(context: Context, data: Any)
    fun showDialogEditUrl(context: Context, title: String, url: String? = null, cancelable: Boolean = false, callback: ((String) -> Unit)? = null): AbstractTitleDialogView

    fun createMainComponent(activity: BaseActivity): IComponentActivity
    fun getBitmapScreenshot(height: Int?): Bitmap?
    fun createRequestParseLimitOffsetDynamic(className: String, limit: Int): RequestList<DataResultDynamic>


    fun sendSupportMessage(image: Bitmap?, message: String)

    fun sendParseObject(className: String, data: DataResultDynamic, acl: EnumParseACL = EnumParseACL.Default, callback: (Exception?) -> Unit = {})

    fun sendParseFileAsync(file: File) : Deferred<DataResultDynamic?>
}

/**
 * Lazy initialization is synchronized by default, so this block runs once. The !! throws
 * NullPointerException if no IParseHelper is found after the module load.
 */
val parseHelper: IParseHelper by lazy {
    Modules.get("com.session.parse.ModuleLoader")
    Helpers.get(IParseHelper::class.java)!!
}

/**
 * JvmName avoids a JVM signature clash with the property's own getParseHelper getter.
 */
@JvmName("parseHelper") fun getParseHelper() = parseHelper
