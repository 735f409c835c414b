@file:JvmName("IFirebaseHelperKt")

package com.session.core.interfaces

import com.garraria.modules.Helpers

/**
 * Throws on first access if no implementation is registered. Use FirebaseOpt when the helper may
 * be absent.
 */
val Firebase: IFirebaseHelper by lazy { Helpers.get(IFirebaseHelper::class.java)!! }
val FirebaseOpt: IFirebaseHelper? by lazy { Helpers.get(IFirebaseHelper::class.java) }
