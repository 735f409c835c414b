/*
 * Holds a screen-dim wake lock from onCreateActivity until onDestroyActivity, tagged with the
 * package name. Because the field is lateinit, calling onDestroyActivity before onCreateActivity
 * would throw when the lock is accessed.
 */
package com.session.core.components

import android.content.Context
import android.os.PowerManager
import com.session.core.activity.BaseActivity
import com.garraria.Utils

class ComponentActivityWakeLock(val activity: BaseActivity) : IComponentActivity(activity) {
    lateinit var mWakeLock: PowerManager.WakeLock

    override fun onCreateActivity() {
        super.onCreateActivity()
        val pm = activity.getSystemService(Context.POWER_SERVICE) as PowerManager
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "${Utils.getPackageName()}:ComponentActivityWakeLock")
        mWakeLock.acquire()
    }

    override fun onDestroyActivity() {
        super.onDestroyActivity()
        mWakeLock.release()
    }
}
