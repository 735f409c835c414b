package com.session.app

import com.session.registration.activity.BaseActivityMain

/** The main shell, once signed in. */
class ActivityMain : BaseActivityMain()
