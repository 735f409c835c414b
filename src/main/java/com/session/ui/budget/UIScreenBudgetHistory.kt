/*
 * Shows a white screen holding a request-driven list bound to ApiBilling.budgetHistory, where
 * tapping a title row flips its open flag and reloads the adapter. handle refreshes the list
 * whenever a budget transfer reports success. Screens are built only through Create, which catches
 * construction errors and returns an error screen instead.
 */
package com.session.ui.budget

import android.content.Context
import android.graphics.Color
import android.view.View
import com.session.billing.api.ApiBilling
import com.session.billing.api.RequestBudgetTransfer
import com.session.billing.data.DataItemBudgetHistoryTitle
import com.session.core.ui.UIScreenError
import com.session.core.ui.UISessionRequestRecycle
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.IScreenGetUrl
import com.garraria.Logger
import com.garraria.ScreenUtils
import com.garraria.shorts.LPR

internal class UIScreenBudgetHistory private constructor(context: Context) : BaseScreen(context), IScreenGetUrl
{
    private val listView:UISessionRequestRecycle

    init
    {
        setBackgroundColor(Color.WHITE)

        listView = UISessionRequestRecycle(context)
        // The list takes its rows from the budget history request, and later refreshes come
        // through requestUpdate.
        listView.setData(ApiBilling.budgetHistory)
        addView(listView, LPR.create().get())

        // Tapping a title row expands or collapses its group
        listView.setOnItemClick { _, _, item ->

            if (item is DataItemBudgetHistoryTitle)
            {
                item.isOpen = !item.isOpen
                // Changing the flag alone does not redraw anything, so the adapter is reloaded to
                // rebuild the rows from the new open state.
                listView.reloadAdapter()
            }
        }
        listView.setAnimationDuration(150)
    }

    override fun handle(event: Int, data: Any?)
    {
        // Other events are ignored. A completed transfer changes the history, so the list asks for
        // its data again.
        if (RequestBudgetTransfer.hasOKEvent(event))
        {
            listView.requestUpdate()
        }
    }

    override fun getInAppUrl(): String = "/balance"
    override fun getInAppName(): String? = null
    override fun getInAppContent(): String? = null
    override fun getTitle(): CharSequence = ScreenUtils.getStr("budget_history_title")
    override fun getIcons(): java.util.ArrayList<DataShellIcon>? = null
    override fun canNavigateToInAppUrl(): Boolean = true

    companion object
    {
        // Errors are logged and swapped for UIScreenError, so callers always get a View back.
        fun Create(context: Context):View
        {
            return try
            {
                UIScreenBudgetHistory(context)
            }
            catch (e: Exception)
            {
                Logger.send(e)
                UIScreenError(context)
            }
        }
    }

}
