/*
 * Declares report request argument builders, navigation to report-related screens, the report
 * section enum and the report item subtype keys.
 */
package com.session.core.interfaces

import android.content.Context
import com.session.core.api.RequestDynamic
import com.session.core.ui.shell.nav.BaseScreen
import com.garraria.updater.DataResultDynamic

interface IReportHelper {

    fun getArgsForAccount(accountId: Int): Array<Any?>

    fun getArgsForHome(): Array<Any?>

    val requestReports: RequestDynamic

    fun reportClick(context: Context, item: DataResultDynamic.DataItemDynamic)

    /**
     * Unlike the other open functions, this one returns a BaseScreen rather than Unit.
     */
    fun openTopUpBusinessScreen(context: Context): BaseScreen
    fun openTopUpScreen(context: Context)

    fun openPromoScreen(context: Context)

    fun openUsersReportScreen(context: Context, user: Int)

    fun getArgsFirstPage(): Array<Any?>

    /**
     * Each entry carries a title key string; its id is derived from its declaration position.
     */
    enum class ReportType(val title: String) {
        COMMON(title = "reports"),
        PROFILE(title = "profile_reports_title"),
        TOP_UP(title = "top_up_kicks_title"),
        HOME(title = "dashboard_title"),
        TOP_UP_BUSINESS(title = "balance_refill_title"),
        PROMO(title = "promotional_materials");

        // ordinal is zero-based, so one is added. COMMON gives section_0_1, HOME (ordinal 3) gives
        // section_0_4 and PROMO gives section_0_6. Reordering entries changes the ids of every
        // moved entry.
        val id: String
            get() = "section_0_${ordinal + 1}"
    }

    companion object {

        const val SubtypeReportFolder = "SubtypeReportFolder"
        /**
         * The Narrow and Grid keys have the values SubtypeReportFolder2 and SubtypeReportFolder3,
         * not their own names.
         */
        const val SubtypeReportFolderNarrow = "SubtypeReportFolder2"
        const val SubtypeReportFolderGrid = "SubtypeReportFolder3"
        const val SubtypeReportProgress = "SubtypeReportProgress"
        const val SubtypeReportReward = "SubtypeReportReward"
        const val SubtypeReportCounterBar = "SubtypeReportCounterBar"
        const val SubtypeReportCounterLines = "SubtypeReportCounterLines"
        const val SubtypeReportRow = "SubtypeReportRow"
        const val SubtypeReportImage = "SubtypeReportImage"
        const val SubtypeReportDelimiter = "SubtypeReportDelimiter"
        const val SubtypeReportCaption = "SubtypeReportCaption"
    }
}
