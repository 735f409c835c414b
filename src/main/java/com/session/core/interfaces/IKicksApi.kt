/*
 * Declares four builders that pack cheque data into Array<Any?> argument lists, alongside the
 * addCheque and addChequeByStore requests.
 */
package com.session.core.interfaces

import com.session.core.api.SimpleRequestDynamic
import com.garraria.updater.DataResultDynamic

interface IKicksApi {
    /**
     * Every parameter except totalCount is nullable.
     */
    fun ArgsAddCheque(storeId: Int?, storeProfId:String?, totalCount:Int, totalSum: Double?, items: List<DataResultDynamic>?, dateCreate:String?, path: String?, user: DataResultDynamic?): Array<Any?>
    /**
     * Unlike ArgsAddCheque, storeId and userId are non-null here, and no date, path or user is
     * taken.
     */
    fun ArgsAddChequeByStore(storeId: Int, userId: Int, storeProfId: String?, totalCount:Int, totalSum: Double?, items: List<DataResultDynamic>?): Array<Any?>
    fun ArgsAddChequeQR(qr: String?, confirmation:Int, photos: List<DataResultDynamic>?, post: DataResultDynamic?): Array<Any?>
    fun ArgsAddChequeSum(storeId: Int?, sum:Double?, id: Int, storeProdIds: List<DataResultDynamic>?, dateCreate:String?, path: String?, user: DataResultDynamic?): Array<Any?>

    val addCheque: SimpleRequestDynamic
    val addChequeByStore: SimpleRequestDynamic
}
