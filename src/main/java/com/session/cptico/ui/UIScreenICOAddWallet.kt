/*
 * Wallet screen for the /ico/addwallet path: it fills in its own upper-cased prompt and the
 * request used by the inherited save button.
 */
package com.session.cptico.ui

import android.content.Context
import androidx.annotation.Keep
import com.session.core.api.SimpleRequestDynamic
import com.session.core.extensions.getStr
import com.session.core.ui.shell.nav.IScreenGetUrl
import com.garraria.updater.EMethod
import com.garraria.updater.JsonBuilder
import java.util.Locale

@Keep
class UIScreenICOAddWallet(context: Context) : BaseUIScreenICOAddWallet(context), IScreenGetUrl {
    override fun getInAppUrl(): String
        = "/ico/addwallet"
    override fun getInAppName(): String?
        = null
    override fun getInAppContent(): String?
        = null
    override fun canNavigateToInAppUrl() = true

    init
    {
        // The base init has already created message by the time this runs.
        message.text = getStr("ico_wallet_add_number_text").uppercase(Locale.getDefault())
    }

    /**
     * Posts a JSON body with wallet_number set to the %0 placeholder, matching the one argument
     * passed from the editor.
     */
    override val request =
        SimpleRequestDynamic("UIScreenICOAddWallet.Add", "ico/ethereum/wallet/add", null, false, EMethod.Post, JsonBuilder.create().set("wallet_number", "%0").toString())
}
