package com.session.api

import com.session.core.api.LimitOffsetListColbaser
import com.session.core.api.SimpleListColbaser
import com.session.core.api.SimpleRequestDynamic
import com.session.core.interfaces.IMLMPrivilegesApi
import com.garraria.updater.EMethod

/**
 * Each request is built on first access and then reused for the life of this instance.
 */
public class MLMPrivilegesApi: IMLMPrivilegesApi {

    override val getUsersMlmPrivilege: SimpleRequestDynamic by lazy {

        SimpleRequestDynamic(
            nameRequest = "MLMPrivilegesApi_GetUsersMlmPrivilege",
            path = "users/mlm-privilege",
            args = 0,
            isSaveCurrentItemId = true,
            method = EMethod.Get,
            bodyString = null,
            colbaser = SimpleListColbaser(),
        )
    }

    override val getUsersMlmPrivilegeTypeSum: SimpleRequestDynamic by lazy {

        SimpleRequestDynamic(
            nameRequest = "MLMPrivilegesApi_GetUsersMlmPrivilegeTypeSum",
            path = "users/mlm-privilege/type-sum",
            args = 0,
            isSaveCurrentItemId = true,
            method = EMethod.Get,
            bodyString = null,
            colbaser = SimpleListColbaser(),
        )
    }

    /**
     * The only request here with an argument: %0 becomes the type query value. Results go through
     * a limit/offset colbaser with limit 10 rather than one simple list.
     */
    override val getUsersMlmPrivilegeHistory: SimpleRequestDynamic by lazy {

        SimpleRequestDynamic(
            nameRequest = "MLMPrivilegesApi_GetUsersMlmPrivilegeHistory",
            path = "users/mlm-privilege/history?type=%0",
            args = 1,
            isSaveCurrentItemId = true,
            method = EMethod.Get,
            bodyString = null,
            colbaser = LimitOffsetListColbaser(limit = 10),
        )
    }

}
