/*
 * Checks whether the app store lists a newer version of the app than the installed one and, if so,
 * shows a new-version dialog. A check starts when the activity starts, or when a pushed URL event
 * beginning with "/checkupdate" arrives. A background HTTP task fetches the store page and takes
 * the first version that matches regexpMarketVersion. getLong turns that version into a single
 * number, and the result callback compares it with the installed version before building the
 * dialog. dialogNewVersion holds the dialog being shown and is cleared by its close callback;
 * while it is set, no new check or dialog starts.
 */
package com.session.updates

import com.session.core.Events
import com.session.core.activity.BaseActivity
import com.session.core.components.IComponentActivity
import com.session.core.extensions.splitTokenizer
import com.session.core.utils.InvokedOperation
import com.session.core.utils.Tests
import com.garraria.AppInfo
import com.garraria.ThreadTransanction
import com.garraria.io.IO
import java.lang.ref.WeakReference
import java.util.regex.Pattern
import kotlin.math.abs

class ComponentActivityAppUpdate(val activity: BaseActivity) :
    IComponentActivity(activity) {

    companion object {
        @JvmStatic
        fun getPlayUrl(): String {
            // The next check fetches this URL, so changing storeUrl at runtime changes where it
            // looks.
            return storeUrl + "/store/apps/details?id=" + AppInfo.getPackageName()
        }

        /**
         * The app store's address; its page of the app tells the current version.
         */
        @JvmField
        var storeUrl = "https://play.google.com"

        /**
         * When true, checks run whatever DialogNewVersion.isNeedRequest says, and the dialog is
         * always locked with its close button hidden.
         */
        @JvmField
        var needUpdateAlways = false
        @JvmStatic
        var operationOnLowMemory: InvokedOperation? = null

        /**
         * Captures only versions whose first part is 1, with two more numeric parts, between ">"
         * and "<" with optional spaces; for example "> 1.4.12<" yields "1.4.12".
         */
        @JvmField
        var regexpMarketVersion = ">[\\s]*(1\\.[0-9]+\\.[0-9]+)<"

        /**
         * A limit on the difference of two getLong values; any change in the middle part alone is
         * at least 10000, so it always exceeds 200.
         */
        @JvmField
        var ConstMaxVersionDelta: Long = 200
    }

    internal var dialogNewVersion: DialogNewVersion? = null


    private fun checkAppUpdate() {
        // Held weakly so the background task does not keep the activity alive; the result is
        // dropped if the activity is gone.
        val reference = WeakReference(activity)

        if (dialogNewVersion == null && (DialogNewVersion.isNeedRequest() || needUpdateAlways || Tests.AlwaysOldVersion)) {
            ThreadTransanction.execute_http("",
                object : ThreadTransanction.TaskCallback<Long> {

                    // Filled during run on the background thread and read later in result.
                    val dataDialog = DataResultVersion()

                    override fun run(): Long? {

                        // A null page, or a page with no match, makes run return null, and no
                        // dialog follows.
                        val buffer = IO.StringFromUrl(getPlayUrl())


                        if (buffer != null) {
                            val matcher = Pattern.compile(regexpMarketVersion).matcher(buffer)
                            if (matcher.find()) {
                                val maxmin: String = matcher.group(1)

                                dataDialog.app_name = AppInfo.getAppName()
                                dataDialog.app_version = maxmin

                                return getLong(maxmin)
                            }
                        }

                        return null
                    }


                    override fun result(aStatus: ThreadTransanction.ThreadStatus, l: Long?) {

                        val weakActivity = reference.get()
                        if (l != null && weakActivity != null) {

                            val lInstalled = getLong(AppInfo.getAppVersionName())
                            // Rechecked because another dialog may have been shown, or the
                            // conditions may have changed, while the page was loading.
                            if (dialogNewVersion == null
                                && (l > lInstalled || Tests.AlwaysOldVersion)
                                && (DialogNewVersion.isNeedRequest() || needUpdateAlways || Tests.AlwaysOldVersion)
                            ) {
                                val dialog = DialogNewVersion(weakActivity)
                                dialog.setData(dataDialog, false)
                                dialog.setCloseCallback {
                                    dialogNewVersion = null
                                }
                                // Example: installed 1.2.5 gives 1020005 and store 1.3.0 gives
                                // 1030000; the difference of 9995 exceeds 200, so back is locked.
                                // Store 1.2.9 differs by 4 and stays closable.
                                dialog.setLockBack(
                                    if (needUpdateAlways) true
                                    //если версия не нулевая, а разница версий большая, то это крупное обновление и закрыть диалог нельзя
                                    else (!isZeroVersion(AppInfo.getAppVersionName())
                                            && abs(l - lInstalled) > ConstMaxVersionDelta)
                                )
                                dialog.show()
                                // The close button is hidden only after show, and only when the
                                // dialog is locked.
                                if(dialog.isLockBack){
                                    dialog.hideCloseButton()
                                }
                                dialogNewVersion = dialog

                            }
                        }

                    }

                }
            )
        }
    }

    /**
     * Computes major*1000000 + minor*10000 + patch, where a missing or non-numeric part counts as
     * 0; "1.4.12" gives 1040012. A minor part of 100 or more overlaps the next major part.
     */
    internal fun getLong(_maxmin: String): Long {

        val mins = _maxmin.splitTokenizer('.')
        return (mins.getOrNull(0)?.toIntOrNull() ?: 0) * 1000000L +
                (mins.getOrNull(1)?.toIntOrNull() ?: 0) * 10000L +
                (mins.getOrNull(2)?.toIntOrNull() ?: 0) * 1L
    }

    /**
     * True when the first part is exactly "0", as in "0.9.1".
     */
    internal fun isZeroVersion(_maxmin: String): Boolean {

        val divide = _maxmin.splitTokenizer('.')

        return divide[0] == "0"
    }


    override fun handle(id: Int, data: Any?) {
        when (id) {
            Events.eventPushUrl -> {
                // Data that is not a String is ignored.
                val str = data as? String?
                if (str != null && str.startsWith("/checkupdate"))
                    checkAppUpdate()
            }
        }
    }

    override fun onStartActivity() {
        checkAppUpdate()
    }

}
