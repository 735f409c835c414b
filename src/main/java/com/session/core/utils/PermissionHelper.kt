/*
 * Wraps permission checks. The callback variants pass the request to
 * BaseActivity.checkPermissionResult; the Boolean variants reduce the result to its isSuccess
 * flag. hasPermission queries the granted state directly through the application object from
 * AppHolder.
 */
package com.session.core.utils

import android.content.Context
import android.content.pm.PackageManager

import androidx.core.content.ContextCompat

import com.session.core.activity.BaseActivity
import com.session.core.activity.PermissionCheckResult
import com.garraria.AppHolder

object PermissionHelper
{
    fun checkPermission(context: Context, name: String, callback: (Boolean) -> Unit)
    {
        // Same as the overload below with skipTutorial set to false.
        checkPermissionResult(context, name, false, { callback.invoke(it.isSuccess) })
    }

    fun checkPermission(context: Context, name: String, skipTutorial: Boolean, callback: (Boolean) -> Unit)
    {
        checkPermissionResult(context, name, skipTutorial, { callback.invoke(it.isSuccess) })
    }

    // When context is not a BaseActivity, the safe cast yields null and nothing runs, so the
    // callback is never invoked.
    fun checkPermissionResult(context: Context, name: String, skipTutorial: Boolean = false, callback: (PermissionCheckResult) -> Unit)
    {
        (context as? BaseActivity)?.checkPermissionResult(name, skipTutorial, callback)
    }

    fun hasPermission(permission: String): Boolean
    {
        // Needs no Context argument because it checks against AppHolder.get(); only
        // PERMISSION_GRANTED counts as true.
        return ContextCompat.checkSelfPermission(AppHolder.get(), permission) == PackageManager.PERMISSION_GRANTED
    }
}
