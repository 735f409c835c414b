/*
 * Groups the dynamic requests for reading, checking, adding, updating and deleting company staff,
 * plus role lookup.
 */
package com.session.core.interfaces

import com.session.core.api.SimpleRequestDynamic

interface ICompanyApi {

    val getStaff: SimpleRequestDynamic
    val getEmployee: SimpleRequestDynamic
    val postCheckStaffAdd: SimpleRequestDynamic
    val postStaffAdd: SimpleRequestDynamic
    val deleteStaff: SimpleRequestDynamic
    val putStaff: SimpleRequestDynamic
    val roles: SimpleRequestDynamic

}
