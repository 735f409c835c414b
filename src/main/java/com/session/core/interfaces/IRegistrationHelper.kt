/*
 * Declares QR scanner launchers, agreement request and signing screen, and loyalty settings view
 * creation. Results come back through block callbacks.
 */
package com.session.core.interfaces

import android.content.Context
import android.view.View
import com.session.core.api.RequestDynamic
import com.garraria.updater.DataResultDynamic

interface IRegistrationHelper {

    val agreementRequest: RequestDynamic

    fun showGuarantorQRScanner(
        context: Context,
        block: () -> Unit,
    )

    /**
     * settings defaults to null; block receives the scanned result as a String.
     */
    fun showQRScanner(
        context: Context,
        settings: DataScannerSettings? = null,
        block: (result: String) -> Unit,
    )

    fun findLastCurl(): String?

    fun createScreenAgreementSign(
        context: Context,
        result: DataResultDynamic,
        block: () -> Unit,
    ): View

    /**
     * trainId and block are optional and default to null, so callers may pass neither.
     */
    fun createLoyaltySettings(
        context: Context,
        agremmentId: Int,
        trainId: String? = null,
        block: (() -> Unit)? = null,
    ): View
}
