/*
 * Screen listing trusted partners: a recycler bound to RequestGetUsersTrust fills the space above
 * an add button pinned to the bottom. Tapping a dynamic row opens DialogTrustUser with that item,
 * and the button opens it with no item. Closing the dialog refreshes the list, and so does
 * attaching the screen to a window. The companion init registers UIItemUserTrust for the trust
 * subtype.
 */
package com.session.trust

import android.annotation.SuppressLint
import android.content.Context

import com.session.core.extensions.click
import com.session.core.extensions.str
import com.session.core.ui.UISessionRequestRecycle
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.UIButtonMigration
import com.garraria.shorts.LPR
import com.garraria.updater.DataResultDynamic.DataItemDynamic
import com.garraria.updater.ListVisualizer

@SuppressLint("ResourceType")
class UIScreenTrustPartners(context: Context) : BaseScreen(context) {

    private val listView = UISessionRequestRecycle(context).apply {
        // The message string and title rows from getList are not DataItemDynamic, so tapping them
        // does nothing.
        this.setOnItemClick { view, position, item ->
            if(item is DataItemDynamic) {
                showDialogTrustUser(item)
            }
        }
    }
    private val btAddPartner: UIButtonMigration = UIButtonMigration(context).apply {
        // The list is placed above this id, so the button needs it set before the layout rules are
        // built.
        id = 0x02
        text = "screen_trust_button_add_partner".str
        click {
            showDialogTrustUser()
        }
    }

    /**
     * data is null for a new partner and holds the tapped row otherwise. The list is refreshed
     * after the dialog closes so that changes appear.
     */
    private fun showDialogTrustUser(data : DataItemDynamic? = null) {
        DialogTrustUser(context, data).apply {
            setCloseCallback {
                listView.requestUpdate()
            }
        }.show()
    }

    init {

        this.setBackgroundColor(-1)

        listView.setData(RequestGetUsersTrust)

        addView(btAddPartner, LPR.createMW().bottom().get())

        addView(
            listView, LPR.create().above(btAddPartner.id).get()
        )

    }

    override fun handle(event: Int, data: Any?) {

    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Reloads each time the screen is attached, not only when it is first built.
        listView.requestUpdate()
    }

    override fun getIcons(): ArrayList<DataShellIcon>? {
        return null
    }

    override fun getInAppUrl(): String {
        return "/trust"
    }

    override fun getTitle(): CharSequence {
        return "my_sessia_additional_options_trust_title".str
    }

    companion object {
        /**
         * Runs when the class is first initialized, so the row view is registered before any
         * instance of this screen builds its list.
         */
        init {
            ListVisualizer.Register(RequestGetUsersTrust.SubtupeUserTrust) { context ->
                UIItemUserTrust(context)
            }
        }
    }

}
