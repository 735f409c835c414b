package com.session.app

import com.session.registration.activity.BaseActivitySplash

/** The launcher activity. */
class ActivitySplash : BaseActivitySplash()
