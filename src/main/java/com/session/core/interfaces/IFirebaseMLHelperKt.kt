@file:JvmName("IFirebaseMLHelperKt")

package com.session.core.interfaces

import com.garraria.modules.Helpers

/**
 * Throws on first access if no implementation is registered. Use firebaseMLOpt when it may be
 * absent.
 */
val FirebaseML: IFirebaseMLHelper by lazy { Helpers.get(IFirebaseMLHelper::class.java)!! }
val firebaseMLOpt: IFirebaseMLHelper? by lazy { Helpers.get(IFirebaseMLHelper::class.java) }
