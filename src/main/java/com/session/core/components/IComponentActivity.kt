/*
 * Base class for per-activity components. Every hook defaults to an empty body, so a subclass
 * overrides only what it needs. onKeyDown returns null unless it is overridden.
 */
package com.session.core.components

import android.content.Intent
import android.view.KeyEvent
import com.session.core.activity.BaseActivity

abstract class IComponentActivity(protected val baseActivity: BaseActivity) {
    open fun onCreateActivity() {}
    open fun onPauseActivity() {}
    open fun onResumeActivity() {}
    open fun onDestroyActivity() {}
    open fun onStartActivity() {}
    open fun onStopActivity() {}
    open fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean? { return null }
    open fun handle(eventId: Int, data: Any?) {}
    open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}
}
