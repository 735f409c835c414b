/*
 * Outcome of a permission check; only Granted counts as success.
 */
package com.session.core.activity

enum class PermissionCheckResult {
    Granted, Denied, DeniedPermanently;

    fun isSuccess() = this == Granted
    val isSuccess @JvmName("isSuccessValue") get() = isSuccess()
}
