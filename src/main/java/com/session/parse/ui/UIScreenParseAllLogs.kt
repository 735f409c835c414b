/*
 * Lists the parsed member-id tables from Parse.parseMemberId, with filtering by name and
 * swipe-to-delete. A confirmed delete adds the table name to ParseCleanerHelper.tablesForRemoving,
 * saves the fastAdminRemoveOld flag and runs ParseCleanerHelper.Perform.
 */
package com.session.parse.ui

import android.content.Context
import com.session.core.Core
import com.session.core.dialog.DialogMessage
import com.session.core.ui.UISessionRequestRecycle
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.IScreenFilter
import com.session.core.ui.shell.nav.getUIRecycle
import com.session.core.ui.shell.nav.setDefaultFilter
import com.session.parse.Parse
import com.session.parse.ParseCleanerHelper
import com.session.parse.data.DataResultParseMemberId

class UIScreenParseAllLogs(context: Context) : BaseScreen(context),IScreenFilter {
    private var listView: UISessionRequestRecycle = getUIRecycle()

    init {
        listView.setData(Parse.parseMemberId);

        // Only super developers may swipe away tables, and never the "_" system ones
        listView.setSwipeToDeleteListener({ t ->

            Core.SuperDeveloper.get() && (t is DataResultParseMemberId.DataParseMemberId && !t.name.startsWith("_"))

        }, { t, swipeAction ->
            if (t is DataResultParseMemberId.DataParseMemberId) {
                // Only the confirm block sets this, so the close callback can tell a confirmed
                // delete from a dismissed dialog. It cancels the swipe and puts the row back only
                // when the dialog was dismissed.
                var wasAdded = false
                DialogMessage.showDeleteDialog(context, t.name) {
                    wasAdded = true
                    ParseCleanerHelper.tablesForRemoving.add(t.name)
                    Core.fastAdminRemoveOld.save(true, true)
                    ParseCleanerHelper.Perform();
                }.setCloseCallback {
                    if (!wasAdded)
                        swipeAction.cancel()
                };
            }
        })

        listView.setOnlyChangeAll(true)
    }

    override fun setFilter(s: String?) {
        // Matches the query against each table's name, while items that are not DataParseMemberId
        // yield null and get no name keys.
        setDefaultFilter(listView, s, {
            (it as? DataResultParseMemberId.DataParseMemberId)?.run { listOf(name) }
        })
    }

    override fun getPlaceholder(): CharSequence? {
        return null;
    }

    /**
     * The title is a fixed literal rather than a getStr lookup like the other labels here.
     */
    override fun getTitle(): CharSequence? {
        return "Логи"
    }

    override fun handle(code: Int, o: Any?) {

    }

}
