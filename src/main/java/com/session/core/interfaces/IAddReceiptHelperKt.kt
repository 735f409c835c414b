@file:JvmName("IAddReceiptHelperKt")

package com.session.core.interfaces

import com.garraria.modules.Helpers

/**
 * First access throws when no helper is registered; addReceiptOpt yields null instead.
 */
val addReceipt: IAddReceiptHelper by lazy {
    Helpers.get(IAddReceiptHelper::class.java)!!
}

val addReceiptOpt: IAddReceiptHelper? by lazy {
    Helpers.get(IAddReceiptHelper::class.java)
}

@JvmName("addReceiptOpt") fun getAddReceiptOpt() = addReceiptOpt
