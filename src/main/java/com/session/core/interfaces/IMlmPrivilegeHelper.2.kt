package com.session.core.interfaces

import com.garraria.modules.Helpers

val MlmPrivilegeOpt: IMlmPrivilegeHelper? by lazy { Helpers.get(IMlmPrivilegeHelper::class.java) }

/**
 * Throws on first access if no helper is registered; MlmPrivilegeOpt yields null instead.
 */
val MlmPrivilege: IMlmPrivilegeHelper by lazy { Helpers.get(IMlmPrivilegeHelper::class.java)!! }
