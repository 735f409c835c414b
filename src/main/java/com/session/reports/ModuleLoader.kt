/*
 * Report module entry point. onLoad registers this object as IReportHelper and maps report,
 * partner-search and filter URLs. It also adds the partner search plugin. searchUrlOpen turns the
 * same report and partner URLs into screens on a shell. The filter handlers open UIScreenFilter
 * only when billing allows it. The IReportHelper members build RequestReports arguments and open
 * UIScreenReports for fixed report types.
 */
package com.session.reports

import android.content.Context

import androidx.annotation.Keep

import com.session.core.Urls
import com.session.core.api.RequestDynamic
import com.session.core.components.ICoreModuleLoader
import com.session.core.interfaces.IBillingHelper
import com.session.core.interfaces.IReportHelper
import com.session.core.toContent
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.INavShell
import com.session.core.ui.shell.nav.UIBaseNavShell
import com.session.reports.api.RequestReports
import com.session.reports.ui.ReportClickHandler
import com.session.reports.ui.UIScreenFilter
import com.session.reports.ui.UIScreenPartnerSearch
import com.session.reports.ui.UIScreenReports
import com.garraria.modules.Helpers
import com.garraria.updater.DataResultDynamic

@Keep
class ModuleLoader : ICoreModuleLoader(), IReportHelper {

    override fun getName(): String = "Report"

    override fun onLoad() {
        super.onLoad()
        Helpers.register("com.session.core.interfaces.IReportHelper", this)

        Urls.registerUrl("/report", "com.session.reports.ui.UIScreenReports")

        Urls.registerUrl("/report/%s", "com.session.reports.ui.UIScreenReports")
        Urls.registerUrl("/report/%s/%d", "com.session.reports.ui.UIScreenReports")
        Urls.registerUrl("/partner/search", "com.session.reports.ui.UIScreenPartnerSearch")
        // The plugin is registered by its fully qualified class name as a string, so this text
        // must match the class's package and name.
        Helpers.registerPlugin("com.session.core.interfaces.ISearchPlugin", "com.session.reports.PartnerSearchPlugin")
        // The filter methods below are invoked by name for these URLs
        Urls.registerUrlToMethod("/filter/%d", this, "filterD")
        Urls.registerUrlToMethod("/filter/%d/%s", this, "filterDD")
        Urls.registerUrlToMethod("/filter/%d/%s/%d", this, "filterDDD")
    }

    fun filterD(shell: UIBaseNavShell, type: Int) {

        val helper = Helpers.get(IBillingHelper::class.java)
        // The filter screen opens only if no billing helper is registered or the helper reports a
        // subscription. Otherwise the call does nothing.
        if (helper == null || helper.hasSubscription()) {

            UIScreenFilter(
                shell.context,
                type,
                null,
                null,
                null
            ).toContent()
        }
    }

    fun filterDD(shell: UIBaseNavShell, type: Int, reportId: String) {

        val helper = Helpers.get(IBillingHelper::class.java)
        if (helper == null || helper.hasSubscription()) {

            // An empty report id segment is passed to the filter screen as null.
            UIScreenFilter(
                shell.context,
                type,
                null,
                if (reportId == "") null else reportId,
                null
            ).toContent()
        }
    }

    fun filterDDD(shell: UIBaseNavShell, type: Int, reportId: String, userId: Int) {

        val helper = Helpers.get(IBillingHelper::class.java)
        if (helper == null || helper.hasSubscription()) {

            UIScreenFilter(
                shell.context,
                type,
                null,
                if (reportId == "") null else reportId,
                userId
            ).toContent()
        }
    }

    override val requestReports: RequestDynamic = RequestReports

    /**
     * Profile arguments carry the user id; home and first-page arguments leave it null.
     */
    override fun getArgsForAccount(userId: Int): Array<Any?> = RequestReports.Args(IReportHelper.ReportType.PROFILE.id, userId)

    override fun getArgsForHome(): Array<Any?> = RequestReports.Args(IReportHelper.ReportType.HOME.id, null)

    override fun getArgsFirstPage(): Array<Any?> = RequestReports.Args(null, null)

    override fun reportClick(context: Context, data: DataResultDynamic.DataItemDynamic) = ReportClickHandler.reportClick(context, data)

    /**
     * Unlike the other open methods, this one returns the screen itself after showing it.
     */
    override fun openTopUpBusinessScreen(context: Context): BaseScreen = UIScreenReports(context, IReportHelper.ReportType.TOP_UP_BUSINESS, null, null).also { it.toContent() }

    override fun openTopUpScreen(context: Context) = UIScreenReports(context, IReportHelper.ReportType.TOP_UP, null, null).toContent()

    override fun openUsersReportScreen(context: Context, userId: Int) = UIScreenReports(context, IReportHelper.ReportType.PROFILE, userId, null).toContent()

    override fun openPromoScreen(context: Context) = UIScreenReports(context, IReportHelper.ReportType.PROMO, null, null).toContent()

    override fun searchUrlOpen(url: String, shell: INavShell): Boolean {
        // Exact URLs are checked first, then the one-segment report pattern, then the two-segment
        // one. Only a URL that matches none of them returns false.
        when {
            url == "/report" -> shell.addContent(UIScreenReports(shell.context, null, null, null))
            url == "/partner/search" -> shell.addContent(UIScreenPartnerSearch(shell.context))
            else -> {
                val reportTypeArgs = Urls.getArgsByUrlAndPattern(url, "/report/%s")
                if (reportTypeArgs != null) {
                    shell.addContent(UIScreenReports(shell.context, reportTypeArgs[0], null, null))
                } else {
                    val reportTypeIdArgs = Urls.getArgsByUrlAndPattern(url, "/report/%s/%d") ?: return false
                    // The second captured argument is cast to Int and passed where
                    // openUsersReportScreen passes the user id.
                    shell.addContent(UIScreenReports(shell.context, reportTypeIdArgs[0], reportTypeIdArgs[1] as Int, null))
                }
            }
        }
        return true
    }
}
