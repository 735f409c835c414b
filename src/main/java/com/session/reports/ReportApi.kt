/*
 * Creates one shared RequestFilters instance on first access, not before.
 */
package com.session.reports

import com.session.reports.api.RequestFilters

object ReportApi {

    val filters by lazy { RequestFilters() }
}
