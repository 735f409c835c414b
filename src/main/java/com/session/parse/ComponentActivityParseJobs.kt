/*
 * Runs background upkeep that follows the activity lifecycle. On create it starts or stops a
 * repeating admin cleanup task according to developer flags, may refresh the token, and sets a
 * repeating alarm for the main client. After a delay it also prunes old cache files and syncs
 * storage ids on an HTTP thread. handle re-evaluates the admin task whenever one of its three
 * flags changes. The shared isActive flag is set on create and cleared on destroy, and the delayed
 * work checks it so it can stop early; destroy may also end the process later if no activity has
 * come back.
 */
package com.session.parse

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Process
import android.os.SystemClock
import com.session.core.AppType
import com.session.core.BaseApp
import com.session.core.Core
import com.session.core.activity.BaseActivity
import com.session.core.api.RequestUtil
import com.session.core.components.IComponentActivity
import com.session.core.utils.Delayed
import com.garraria.AppHolder
import com.garraria.Logger
import com.garraria.RepeatingTask
import com.garraria.ThreadHelper
import com.garraria.ThreadTransanction.AppLog
import com.garraria.TimeUtils
import com.garraria.setting.StorageIndex
import java.io.File

class ComponentActivityParseJobs(baseActivity: BaseActivity) : IComponentActivity(baseActivity) {
    /**
     * Companion fields are shared by every instance, so one activity's destroy clears isActive for
     * jobs that another activity started.
     */
    companion object {
        @JvmField
        var canRefreshTokenOnStart = false
        @JvmField
        var canExitApplication = true
        @JvmField
        var isActive = true
        private var HasConfigsSubscriber = true

    }

    /**
     * The task runs only when Developer and SuperDeveloper are both set, and every other
     * combination stops it, so repeated calls simply re-apply the current flags.
     */
    private fun checkSuperAdminService() {
        if (Core.Developer.get() && Core.SuperDeveloper.get()) {
            serviceAdmin.start()
        } else {
            serviceAdmin.stop()
        }
    }

    private var serviceAdmin = object: RepeatingTask() {
        // 250 when FastAdminRemoveOld is on, otherwise 10000.
        override fun getTimeout(): Int =
                if (Core.FastAdminRemoveOld.get()) 250 else 10000

        override fun process() {
            // The cleanup is skipped while the master key is blank.
            if (Parse.masterKey.isNotBlank()) {
                ParseCleanerHelper.Perform()
            }
        }
    }

    private fun setAlarm() {
        val alarmIntent = Intent(baseActivity, ParseErrorAlarmReceiver::class.java)

        // FLAG_CANCEL_CURRENT with request code 0 replaces any earlier pending intent for this
        // receiver; FLAG_IMMUTABLE, which Android 12+ requires, as the intent is never changed.
        val alarmPendingIntent = PendingIntent.getBroadcast(baseActivity, 0, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)


        val alarmManager = baseActivity.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        // The alarm is cancelled first and then rescheduled, waking the device, every 15 * 60 *
        // 1000 = 900000 ms, with the first run about 1000 ms from now on elapsed realtime; without
        // SuperDeveloper it is only cancelled.
        if (Core.SuperDeveloper.get()) {
            alarmManager.cancel(alarmPendingIntent)
            alarmManager.setInexactRepeating(
                    AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 1000, 15 * 60 * 1000L, alarmPendingIntent)
        } else {
            alarmManager.cancel(alarmPendingIntent)
        }
    }

    override fun handle(id: Int, e: Any?) {
        when(id) {
            // A change to any of these three flags can alter whether the task runs or how often.
            Core.Developer.id, Core.SuperDeveloper.id, Core.FastAdminRemoveOld.id -> {
                checkSuperAdminService()
            }
        }
    }

    override fun onCreateActivity() {
        isActive = true
        checkSuperAdminService()

        if (canRefreshTokenOnStart) {
            ThreadHelper.executeHttp {
                RequestUtil.performRefreshToken(false)
            }
        }
        if (AppType.current.isMainClient()) {
            setAlarm()
        }

        Delayed.RunToken("ParseJob_Files", 10000) {
            ThreadHelper.executeHttp {
                // This check is repeated inside the worker because the activity may have been
                // destroyed during the 10000 delay.
                if (!isActive) return@executeHttp

                if (Core.Developer.get() || BaseApp.current.debugable || ParseConfigHelper.IsAdvancedUser()) {
                    var parse = ""
                    if (ParseConfigHelper.IsAdmin()) {
                        parse += " parse=admin"
                    }
                    Logger.send("SupportDevelopers", "debug=" + BaseApp.current.debugable + " dev=${Core.Developer.get()} super=${Core.SuperDeveloper.get()}" + parse, "")
                }

                val parent = AppHolder.get().cacheDir.parent
                // cache folders and the age in days after which their files are deleted
                val list = listOf(
                        FolderLimit(File(parent + "/cachesettings"), 30),
                        FolderLimit(File(parent + "/cache/image_manager_weak_cache"), 60),
                        FolderLimit(File(parent + "/cache/com.parse/files"), 14)
                )

                for (item in list) {
                    // With a 14-day limit, a file is deleted once now minus its lastModified
                    // exceeds 14 * dayInMilliseconds.
                    val deleteTime = item.limit * TimeUtils.dayInMilliseconds
                    val now = TimeUtils.getNowLong()
                    item.folder.listFiles()?.forEach {
                        if (now - it.lastModified() > deleteTime) {
                            try {
                                AppLog.log("testfiles", "delete " + it.path)
                                it.delete()
                            } catch (ex: Throwable) {
                                ex.printStackTrace()
                            }
                        }
                        // The whole job ends here, mid-folder, as soon as the activity is
                        // destroyed.
                        if (!isActive) return@executeHttp
                    }
                }

                // File names in both folders are read as numeric storage ids, and syncStorages is
                // called only if at least one id was found.
                val storageIds = ArrayList<Int>()

                File(AppHolder.get().cacheDir.path + "settings").listFiles()?.forEach {
                    storageIds.add(it.name.toInt())
                }

                File(AppHolder.get().cacheDir.path + "solid").listFiles()?.forEach {
                    storageIds.add(it.name.toInt())
                }

                if (storageIds.isNotEmpty()) {
                    StorageIndex.syncStorages(storageIds)
                }
            }
        }
    }

    override fun onDestroyActivity() {
        isActive = false

        Delayed.RunToken("ParseJob_Destroy", 10000) {
            // ends the process when no activity came back in the meantime
            if (canExitApplication && BaseApp.currentActivity == null) {
                try {
                    // This ends the app's own process.
                    Process.killProcess(Process.myPid())
                } catch (e: Throwable) { e.printStackTrace() }
            }
        }
    }

    override fun onStartActivity() {
        // On each start, after a 3000 delay, the sent state is reset so the member id is sent
        // again.
        Delayed.RunToken("ParseJobs_MemberId", 3000) {
            ParseLogHelper.resetSendMember()
            ParseLogHelper.sendMemberId()
        }
    }

    override fun onStopActivity() {
        // Config live-query subscriptions are dropped whenever the activity stops.
        if (HasConfigsSubscriber) {
            ParseLiveQueryHelper.unsubscribeConfigs()
        }
    }
}
