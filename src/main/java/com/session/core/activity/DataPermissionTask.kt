/*
 * Holds one permission request: name, once flag, callback, start time and permanence flag.
 */
package com.session.core.activity

class DataPermissionTask(
    val permission: String,
    val once: Boolean,
    val callback: (PermissionCheckResult) -> Unit,
) {
    var taskStart = 0L
    var canBePermanent = false
}
