@file:JvmName("IFirebaseHelperKt")

package com.session.core.interfaces

import com.garraria.modules.Helpers

/**
 * Throws on first access if no implementation is registered. Use firebaseOpt when the helper may
 * be absent.
 */
val firebase: IFirebaseHelper by lazy { Helpers.get(IFirebaseHelper::class.java)!! }
val firebaseOpt: IFirebaseHelper? by lazy { Helpers.get(IFirebaseHelper::class.java) }

@JvmName("firebase") fun getFirebase() = firebase
@JvmName("firebaseOpt") fun getFirebaseOpt() = firebaseOpt
