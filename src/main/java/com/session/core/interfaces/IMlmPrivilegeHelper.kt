package com.session.core.interfaces

interface IMlmPrivilegeHelper {

    companion object {
         /**
          * A compile-time constant, so its value is inlined at each use.
          */
         const val HistoryLimit = 5
    }
}
