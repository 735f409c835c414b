/*
 * Exposes the selected currency, which may be null, and the payout options request.
 */
package com.session.core.interfaces

import com.session.core.api.SimpleRequestDynamic
import com.garraria.updater.DataResultDynamic

interface IPayoutHelper {
    val selectedCurrency: DataResultDynamic?

    val requestPayoutOptionsV2: SimpleRequestDynamic
}
