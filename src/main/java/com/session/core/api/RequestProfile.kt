/*
 * Exposes the user API's profile request as a lazily resolved top-level value with a Java-callable
 * getter.
 */
package com.session.core.api

import com.session.core.interfaces.IUserApi
import com.session.core.interfaces.api

val requestProfile: IUserApi.IRequestProfile by lazy {
    api.userApi.requestProfile
}

@JvmName("requestProfile") fun getRequestProfile() = requestProfile
