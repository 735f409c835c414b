/*
 * Wires the payout module into navigation and keeps the user's selected payout currency. onLoad
 * registers the helper and, depending on app type, routes payout URLs either to openPayout by
 * method name or to the business screen by class name. searchUrlOpen repeats the same split when
 * resolving a URL directly. The selected currency lives in a storage file; selectedCurrency fills
 * it lazily through checkCurrency, and clearUserCache keeps that file on partial clears.
 */
package com.session.payout

import androidx.annotation.Keep
import com.session.core.AppType
import com.session.core.Urls
import com.session.core.getIntArg0
import com.session.core.getIntArg1
import com.session.core.api.SimpleRequestDynamic
import com.session.core.api.requestProfile
import com.session.core.components.ICoreModuleLoader
import com.session.core.interfaces.IBillingHelper
import com.session.core.interfaces.IPayoutHelper
import com.session.core.interfaces.api
import com.session.core.ui.shell.nav.INavShell
import com.session.core.utils.Language
import com.session.payout.ui.method.UIScreenPayoutBusinessMethod
import com.session.payout.ui.method.UIScreenPayoutMethod
import com.session.payout.ui.v3.UIScreenPayoutV3
import com.garraria.modules.Helpers
import com.garraria.setting.SettingHelper
import com.garraria.updater.DataResultDynamic

@Keep
class ModuleLoader : ICoreModuleLoader(), IPayoutHelper {

    override fun onLoad() {
        super.onLoad()
        Helpers.register("com.session.core.interfaces.IPayoutHelper", this)

        if (AppType.current.isClient) {
            // The route targets the method by the name "openPayout", so renaming that private
            // method breaks these routes.
            Urls.registerUrlToMethod("/payout", this, "openPayout")
            Urls.registerUrlToMethod("/payout/%d", this, "openPayout")
            Urls.registerUrlToMethod("/payout/history", this, "openPayout")
        } else {
            Urls.registerUrl("/payout/business/%d/%d", "com.session.payout.ui.method.UIScreenPayoutBusinessMethod")
        }
    }

    override fun getName(): String {
        return "Payout"
    }

    private fun openPayout(shell: INavShell, countryId: Int?) {
        // Only an explicit false blocks access; with no billing helper registered the comparison
        // is false and the screens open.
        if (Helpers.get(IBillingHelper::class.java)?.hasSubscription() == false) {
            Helpers.get(IBillingHelper::class.java)?.subscriptionHelper?.dialogNoSubscription()
        } else if (countryId != null) {
            shell.addContent(UIScreenPayoutMethod(shell.context, countryId))
        } else {
            shell.addContent(UIScreenPayoutV3(shell.context))
        }
    }

    /**
     * Returns false when the URL matches no pattern. For example, "/payout/5" in a client app
     * calls openPayout with country 5, while "/payout" and "/payout/history" both pass null and
     * open UIScreenPayoutV3.
     */
    override fun searchUrlOpen(url: String, shell: INavShell): Boolean {
        if (!AppType.current.isClient) {
            val args = Urls.getArgsByUrlAndPattern(url, "/payout/business/%d/%d") ?: return false
            shell.addContent(UIScreenPayoutBusinessMethod(shell.context, args.getIntArg0(), args.getIntArg1()))
            return true
        }

        if (url == "/payout" || url == "/payout/history") {
            openPayout(shell, null)
            return true
        } else {
            val args = Urls.getArgsByUrlAndPattern(url, "/payout/%d") ?: return false
            openPayout(shell, args.getIntArg0())
            return true
        }
    }

    /**
     * Runs checkCurrency only when nothing is stored, and can still return null if no currency
     * could be resolved.
     */
    override val selectedCurrency: DataResultDynamic? get() {
        if (currencyData == null) {
            checkCurrency()
        }
        return currencyData
    }

    override val requestPayoutOptionsV2: SimpleRequestDynamic get() {
        return api.payoutApi.payoutOptions
    }

    companion object {
        private const val currencyDataStorageName = "UIScreenPayoutV3CurrencyDC_v2"
        private val currencyDataStorage = SettingHelper.Storage<DataResultDynamic.DataItemDynamic>(currencyDataStorageName)

        /**
         * Not cached in memory: each get reads the storage and each set saves to it, including
         * null.
         */
        var currencyData: DataResultDynamic.DataItemDynamic?
            get() = currencyDataStorage.get()
            set(value) {
                currencyDataStorage.save(value)
            }

        // Resolves the selected currency from the stored one or the profile country's default
        // (EUR if neither is known) and returns whether it changed.
        fun checkCurrency(): Boolean {
            val profileCountryId = requestProfile.cacheData?.country?.id
            val country = api.dictionaryApi.requestCountries.getCacheData(Language.code())?.countries?.firstOrNull { it.id == profileCountryId }
            val currencies = api.dictionaryApi.currencyDictionary.cacheData?.getItemsArray("id", null, false, "items", "{index}")

            // A stored currency's id takes precedence over the profile country's default, so once
            // set, the selection is not replaced by that default.
            val currencyId = currencyData?.getInteger(null, "id") ?: country?.default_currency?.currencyId

            val currency: DataResultDynamic.DataItemDynamic? = if (currencyId == null) {
                currencies?.firstOrNull { it.getString(null, "iso") == "EUR" }
            } else {
                currencies?.firstOrNull { it.getInteger(null, "id") == currencyId }
            }

            // When the dictionary has no matching item, for instance because it is not cached, the
            // stored currency is kept if its id equals currencyId; otherwise the result becomes
            // null.
            val newCurrency = currency ?: if (currencyData?.getInteger(null, "id") == currencyId) {
                currencyData
            } else {
                null
            }

            // Change is judged by hashCode; two nulls compare equal, so going from null to null
            // reports false.
            val result = currencyData?.hashCode() != newCurrency?.hashCode()
            currencyData = newCurrency
            return result
        }
    }

    override fun clearUserCache(excludeList: ArrayList<String>, isFullClear: Boolean) {
        if (!isFullClear) {
            // Only a partial clear adds the currency file to excludeList; a full clear adds
            // nothing.
            excludeList.add(currencyDataStorage.fileSettingName)
        }
    }
}
