@file:JvmName("IAddReceiptHelperKt")

package com.session.core.interfaces

import com.garraria.modules.Helpers

/**
 * First access throws when no helper is registered; AddReceiptOpt yields null instead.
 */
val AddReceipt: IAddReceiptHelper by lazy {
    Helpers.get(IAddReceiptHelper::class.java)!!
}

val AddReceiptOpt: IAddReceiptHelper? by lazy {
    Helpers.get(IAddReceiptHelper::class.java)
}
