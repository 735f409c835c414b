/*
 * Interface carrying only a history limit constant, plus lazily resolved nullable and non-null
 * accessors from Helpers.
 */
package com.session.core.interfaces

import com.garraria.modules.Helpers

interface IMlmPrivilegeHelper {

    companion object {
         /**
          * Fixed at 5 and shared through the companion, so every reader sees the same limit.
          */
         const val HistoryLimit = 5
    }
}

val MlmPrivilegeOpt: IMlmPrivilegeHelper? by lazy { Helpers.get(IMlmPrivilegeHelper::class.java) }

val MlmPrivilege: IMlmPrivilegeHelper by lazy { Helpers.get(IMlmPrivilegeHelper::class.java)!! }
