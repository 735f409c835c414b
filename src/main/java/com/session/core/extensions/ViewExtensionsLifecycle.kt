/*
 * Hands a view to a ManagerLifecycle by calling its initialize.
 */
package com.session.core.extensions

import android.view.View

inline fun View.setupViewLifecycle(lifecycle: ManagerLifecycle){
    lifecycle.initialize(this)
}
