/*
 * Provides the company staff and role endpoints of ICompanyApi as SimpleRequestDynamic objects.
 * Each one is built once, on first access, through Kotlin's lazy delegate. Paths and JSON bodies
 * hold numbered %N placeholders. The two add requests share one path and differ in the body's add
 * flag and extra fields.
 */
package com.session.api

import com.session.core.api.SimpleRequestDynamic
import com.session.core.extensions.json
import com.session.core.interfaces.ICompanyApi
import com.session.core.interfaces.counters
import com.garraria.RealSizes
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.EMethod

class CompanyApi : ICompanyApi{
    override val getStaff: SimpleRequestDynamic by lazy {
        val request = SimpleRequestDynamic("RequestStaffGetStaff", "company/users" , null, true)
        val wrapper = request.apply {
            // Items are built keyed by account_id, then each DataItemDynamic among them gets
            // setItemOffset(RealSizes.intSize4). Other item types pass through unchanged.
            functionGetList = { args->
                val result = createListByIdPath(arrayOf("account_id"), name, *args)
                result.forEach { (it as? DataResultDynamic.DataItemDynamic)?.setItemOffset(RealSizes.intSize4) }
                result
            }
        }
        // Registered after apply, so the hook is attached to the request that already carries the
        // custom list function.
        counters.setupAfterRequestUpdateCounters(wrapper, "staff_request_count")
        wrapper
    }
    /**
     * Shares postStaffAdd's path, but sends add false and a fixed role of 1, with only country and
     * phone placeholders.
     */
    override val postCheckStaffAdd: SimpleRequestDynamic by lazy { SimpleRequestDynamic("RequestStaffPostCheckStaffAdd", "company/users/add", null, false, EMethod.Post,  json().set("country_id","%0").set("phone","%1").set("role", "1").set("add", "false")) }
    override val getEmployee : SimpleRequestDynamic by lazy { SimpleRequestDynamic("RequestStaffGetEmployee", "company/users/%0" , 1, true) }
    override val postStaffAdd : SimpleRequestDynamic by lazy { SimpleRequestDynamic("RequestStaffPostStaffAdd", "company/users/add", null, false, EMethod.Post,  json().set("country_id","%0").set("phone","%1").set("role", "%2").set("store_list", "%3").set("add", "true").set("community_list", "%4").set("store_chat", "%5")) }
    override val deleteStaff : SimpleRequestDynamic by lazy { SimpleRequestDynamic("RequestStaffDeleteEmployee", "company/users/%0" , 1, true, EMethod.Delete) }
    override val putStaff : SimpleRequestDynamic by lazy { SimpleRequestDynamic("RequestStaffGetEmployee", "company/users/%0" , 1, false, EMethod.Put, json().set("role", "%1").set("store_list", "%2").set("add", "true").set("community_list", "%3").set("store_chat", "%4")) }
    override val roles : SimpleRequestDynamic by lazy { SimpleRequestDynamic("RequestStaffRoles", "company/roles", null, true) }
}
