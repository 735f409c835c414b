/*
 * Builds the request descriptors that IMLMPrivilegesApi requires for user privilege data, each
 * created once on first access through lazy and then shared. The plain list and type-sum requests
 * use fixed urls on domain 0 with SimpleListColbaser. The history request is the only one with a
 * url argument.
 */
package com.session.api

import com.session.core.api.LimitOffsetListColbaser
import com.session.core.api.SimpleListColbaser
import com.session.core.api.SimpleRequestDynamic
import com.session.core.interfaces.IMLMPrivilegesApi
import com.garraria.updater.EMethod

public class MLMPrivilegesApi: IMLMPrivilegesApi {

    override val getUsersMlmPrivilege: SimpleRequestDynamic by lazy {

        SimpleRequestDynamic(
            name = "MLMPrivilegesApi_GetUsersMlmPrivilege",
            url = "users/mlm-privilege",
            domain = 0,
            needSave = true,
            method = EMethod.Get,
            container = null,
            listColbaser = SimpleListColbaser(),
        )
    }

    override val getUsersMlmPrivilegeTypeSum: SimpleRequestDynamic by lazy {

        SimpleRequestDynamic(
            name = "MLMPrivilegesApi_GetUsersMlmPrivilegeTypeSum",
            url = "users/mlm-privilege/type-sum",
            domain = 0,
            needSave = true,
            method = EMethod.Get,
            container = null,
            listColbaser = SimpleListColbaser(),
        )
    }

    /**
     * Differs from the two requests above: the url has a %0 slot for the type value, domain is 1,
     * and LimitOffsetListColbaser is given limit = 10 in place of a simple list handler.
     */
    override val getUsersMlmPrivilegeHistory: SimpleRequestDynamic by lazy {

        SimpleRequestDynamic(
            name = "MLMPrivilegesApi_GetUsersMlmPrivilegeHistory",
            url = "users/mlm-privilege/history?type=%0",
            domain = 1,
            needSave = true,
            method = EMethod.Get,
            container = null,
            listColbaser = LimitOffsetListColbaser(limit = 10),
        )
    }

}
