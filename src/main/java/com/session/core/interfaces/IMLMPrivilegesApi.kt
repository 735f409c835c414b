/*
 * Groups three read-only SimpleRequestDynamic properties for fetching users' MLM privileges, their
 * per-type sums and their history.
 */
package com.session.core.interfaces

import com.session.core.api.SimpleRequestDynamic

interface IMLMPrivilegesApi {
    val getUsersMlmPrivilege: SimpleRequestDynamic
    val getUsersMlmPrivilegeTypeSum: SimpleRequestDynamic
    val getUsersMlmPrivilegeHistory: SimpleRequestDynamic
}
