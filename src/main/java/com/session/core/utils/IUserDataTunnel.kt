/*
 * Base for a tunnel that pairs a Request with its arguments; subclasses override hooks that judge
 * received data, decide whether all tunnels reload, and run on entering a navigation shell.
 */
package com.session.core.utils

import android.content.Context
import com.session.core.ui.shell.nav.UINavShell
import com.garraria.updater.Request
import java.io.Serializable

open class IUserDataTunnel<D : Serializable>(
    val request: Request<D>,
    open var args: Array<Any> = Request.EmptyArgs,
    requiredApi: Boolean = true
) {
    val validateAfterTunnel: Boolean = requiredApi

    open val isActive: Boolean
        get() = true

    /**
     * The cast to D is unchecked because D is erased, so wrong data passes here and fails only
     * where an override uses it.
     */
    fun isNeedReloadAllTunnelsInternal(data: Any): Boolean {
        return isNeedReloadAllTunnels(data as D)
    }

    fun validateDataInternal(data: Any): Boolean {
        return validateData(data as D)
    }

    open fun isNeedReloadAllTunnels(data: D): Boolean {
        return false
    }

    open fun validateData(data: D): Boolean {
        return true
    }

    open fun onEnter(context: Context, shell: UINavShell, completion: () -> Unit) = completion()

}
