/*
 * Runs runtime permission requests for one activity, one at a time. A check answers at once when
 * the permission is blocked or already held. Otherwise a DataPermissionTask is queued and launched
 * only when no request is in flight. The activity's onRequestPermissionsResult must be forwarded
 * here: it resolves the waiting callback, clears isActive and launches the next queued task. A
 * permission refused on a one-time request goes into a companion list shared by every instance, so
 * later checks of it report DeniedPermanently without asking.
 */
package com.session.core.activity

import android.content.pm.PackageManager
import android.os.Build

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.session.core.extensions.currentTime

import java.util.HashMap

class ManagerPermissions(private val activity:BaseActivity) {

    /**
     * Set from a launch until its result arrives; while it is true, new checks only wait in
     * permissionTasks.
     */
    private var isActive = false
    private val permissionTasks = arrayListOf<DataPermissionTask>()
    private val callbacks = HashMap<String,DataPermissionTask>()

    private fun launchTask(task: DataPermissionTask) {
        this.isActive = true
        task.taskStart = currentTime
        // Read before the dialog opens. A later denial is reported as DeniedPermanently only if no
        // rationale is due once the answer arrives.
        task.canBePermanent = !ActivityCompat.shouldShowRequestPermissionRationale(activity, task.permission)
        callbacks[task.permission] = task
        // 101 marks a one-time request, 102 a repeatable one
        ActivityCompat.requestPermissions(activity, kotlin.arrayOf(task.permission), if (task.once) 101 else 102)
    }

    private fun tryLaunchTask() {
        if (!isActive && permissionTasks.isNotEmpty()) {
            launchTask(permissionTasks.removeAt(0))
        }
    }

    fun checkPermission(permission: String, once: Boolean, callback: (Boolean) -> Unit){
        checkPermissionResult(permission, once) {
            callback(it.isSuccess())
        }
    }

    fun checkPermissionResult(permission: String, once: Boolean, callback: (PermissionCheckResult) -> Unit) {
        if (blockedPermissions.contains(permission)) {
            callback(PermissionCheckResult.DeniedPermanently)
        } else {
            // Before API 23 permissions are granted at install time, so these versions are treated
            // as granted.
            val hasPermission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ContextCompat.checkSelfPermission(activity, permission)
            } else {
                PackageManager.PERMISSION_GRANTED
            }

            if (hasPermission == PackageManager.PERMISSION_GRANTED) {
                callback(PermissionCheckResult.Granted)
            } else {
                permissionTasks += DataPermissionTask(permission, once, callback)
                tryLaunchTask()
            }
        }
    }


    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Only the codes this class sends (101, 102) are handled; lower codes return without
        // touching the queue.
        if(requestCode <= 100) return
        // An empty result means the dialog was interrupted, so every waiting callback gets Denied.
        if(permissions.isEmpty()) {
            val interrupted = callbacks.values.toList()
            callbacks.clear()
            interrupted.forEach { it.callback(PermissionCheckResult.Denied) }
            isActive = false
            tryLaunchTask()
            return
        }
        val permission = permissions[0]
        if (callbacks.containsKey(permission)) {
            val accepted = grantResults[0] == PackageManager.PERMISSION_GRANTED
            // a denied one-time request is not asked again
            if (requestCode == 101 && !accepted) blockedPermissions.add(permission)

            callbacks.remove(permission)?.run {
                val result = when {
                    accepted -> PermissionCheckResult.Granted
                    // A denial with no rationale due afterwards means the system will not ask
                    // again.
                    !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission) -> PermissionCheckResult.DeniedPermanently
                    else -> PermissionCheckResult.Denied
                }
                callback(result)
            }
        }
        // Reached whether or not the permission matched, so the next queued task still starts.
        isActive = false
        tryLaunchTask()
    }

    companion object {
        private val blockedPermissions = kotlin.collections.arrayListOf<String>()
    }

}
