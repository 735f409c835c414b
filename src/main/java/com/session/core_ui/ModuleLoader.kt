/*
 * Plugs this module's concrete UI widgets and dialogs into the core by registering itself as the
 * ICoreUiHelper implementation in onLoad. After that, each interface method is a thin factory. The
 * create methods return a new widget built from the given context and arguments. The show methods
 * build a dialog, configure it and show it before returning it. The three selection methods pass
 * their arguments unchanged to static methods of DialogCitiesV3. No state is kept between calls,
 * so every call yields a separate object.
 */
package com.session.core_ui

import android.content.Context
import android.view.View
import com.session.core.components.ICoreModuleLoader
import com.session.core.data.DataCountries
import com.session.core.data.DataResultCities
import com.session.core.dialog.AbstractTitleDialogView
import com.session.core.interfaces.ICoreUiHelper
import com.session.core.interfaces.IUICountDown
import com.session.core.interfaces.IUIPanelMultipleAvatars
import com.session.core.interfaces.IUIPlay
import com.session.core_ui.dialog.DialogCalendar
import com.session.core_ui.dialog.DialogQueryableRequest
import com.session.core_ui.items.DataItemNoDataTextBadge
import com.session.core_ui.online.OnlineDrawer
import com.session.core_ui.ui.AvatarPanel
import com.session.core_ui.ui.DialogCitiesV3
import com.session.core_ui.ui.UICountDown
import com.session.core_ui.ui.UIPlay
import com.garraria.modules.Helpers
import com.garraria.updater.IListRequest
import java.util.Date

class ModuleLoader : ICoreModuleLoader(), ICoreUiHelper {

    override fun onLoad() {
        // The key is the fully qualified interface name, so a lookup through Helpers must use that
        // exact string; the object registered is this loader itself.
        Helpers.register(ICoreUiHelper::class.java.name, this)
    }

    override fun createDataItemNoDataTextBadge(text: String?, badgeText: String?, badgeCount: Int, listener: View.OnClickListener?): IListRequest.IdentifiedItem {
        return DataItemNoDataTextBadge(text, badgeText, badgeCount, listener)
    }

    override fun createIsOnlineDrawer(): ICoreUiHelper.IIsOnlineDrawer {
        return OnlineDrawer()
    }

    override fun createUICountDown(context: Context): IUICountDown {
        return UICountDown(context)
    }

    /**
     * size and isMirroringByColumns reach AvatarPanel unchanged, and no check on them is made
     * here.
     */
    override fun createUIPanelMultipleAvatars(context: Context, size: Int, isMirroringByColumns: Boolean): IUIPanelMultipleAvatars {
        return AvatarPanel(context, size, isMirroringByColumns)
    }

    override fun createUIPlay(context: Context): IUIPlay {
        return UIPlay(context)
    }

    override fun showDialogCalendar(context: Context, currentSelectedDate: Date?, callback: (Date) -> Unit): ICoreUiHelper.IDialogCalendar {
        // Date and callback are set before show, so the calendar opens already holding them; a
        // null currentSelectedDate is passed to setDate as it is.
        return DialogCalendar(context).also {
            it.setDate(currentSelectedDate)
            it.setCallback(callback)
            it.show()
        }
    }

    override fun selectCity(
        context: Context,
        selected: Int?,
        countriesRequest: ICoreUiHelper.DataCountriesRequest,
        onSelectedCallback: (DataResultCities.DataCity) -> Unit
    ) {
        DialogCitiesV3.selectCity(context, selected, countriesRequest, onSelectedCallback)
    }

    override fun selectCityForFixedCountry(context: Context, countryId: Int, countriesRequest: ICoreUiHelper.DataCountriesRequest, onSelectedCallback: (DataResultCities.DataCity) -> Unit) {
        DialogCitiesV3.selectCityForFixedCountry(context, countryId, countriesRequest, onSelectedCallback)
    }

    override fun selectCountry(context: Context, countriesRequest: ICoreUiHelper.DataCountriesRequest, onSelectedCallback: (DataCountries.DataCountry) -> Unit) {
        DialogCitiesV3.selectCountry(context, countriesRequest, onSelectedCallback)
    }

    override fun showDialogQueryableRequest(
        context: Context,
        request: IListRequest,
        args: Array<Any>,
        listAdapterResourceId: Int,
        editSearchHint: String,
        callbackData: (Any) -> Unit
    ): AbstractTitleDialogView {
        // The caller receives a dialog on which show has already been called.
        return DialogQueryableRequest(
            context,
            request,
            args,
            listAdapterResourceId,
            editSearchHint,
            callbackData
        ).also {
            it.show()
        }
    }
}
