/*
 * Defines two cheque submission POST requests and the helpers that pack their arguments into
 * arrays. Each array position matches a %N placeholder in that request's path or JSON body. The QR
 * and sum helpers both delegate to ArgsAddCheque, each leaving null the fields only the other
 * variant fills.
 */
package com.session.api

import com.session.core.api.SimpleRequestDynamic
import com.session.core.extensions.json
import com.session.core.interfaces.IKicksApi
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.EMethod

internal class KicksApi: IKicksApi {
    /**
     * Placeholders %0 to %7 take ArgsAddCheque's eight values in order, and the 0 matches a path
     * with no placeholders.
     */
    override val addCheque by lazy { SimpleRequestDynamic("RequestAddCheque", "kicks/addCheque", 0, true,
        EMethod.Post,
        json().set("store_id",  "%0")
            .set("qr_data",     "%1")
            .set("confirmation","%2")
            .set("sum",         "%3")
            .set("photos",      "%4")
            .set("order_date", "%5")
            .set("check_id",   "%6")
            .set("post",       "%7"),
        timeout = 60000
    ) }

    /**
     * The store id fills %0 in the path, matching the 1, so body fields start at %1 and line up
     * with ArgsAddChequeByStore's order: store_id, user_id, qr_data, confirmation, sum, photos.
     */
    override val addChequeByStore by lazy { SimpleRequestDynamic("RequestAddChequeByStore", "kicks/%0/addCheque", 1, true,
        EMethod.Post,
        json().set("user_id",         "%1")
                    .set("qr_data",     "%2")
                    .set("confirmation","%3")
                    .set("sum",         "%4")
                    .set("photos",      "%5"),
        timeout = 60000
    )}

    /**
     * Positions 0, 3, 5 and 6 (store_id, sum, order_date, check_id) are null, so only qr_data,
     * confirmation, photos and post reach the body.
     */
    override fun ArgsAddChequeQR(   qr_data:String?,
                                    confirmation: Int,
                                    photos: List<DataResultDynamic>?,
                                    post: DataResultDynamic?) = ArgsAddCheque(null,qr_data,confirmation,null,photos,null,null,post)

    /**
     * Only qr_data at position 1 is left null, so a sum cheque never carries QR data.
     */
    override fun ArgsAddChequeSum(  store_id:Int?,
                                    sum:Double?,
                                    confirmation: Int,
                                    photos: List<DataResultDynamic>?,
                                    order_date: String?,
                                    check_id: String?,
                                    post: DataResultDynamic?) = ArgsAddCheque(store_id,null,confirmation,sum,photos,order_date,check_id,post)

    override fun ArgsAddCheque(store_id:Int?,
                               qr_data:String?,
                               confirmation: Int,
                               sum:Double?,
                               photos: List<DataResultDynamic>?,
                               order_date: String?,
                               check_id: String?,
                               post: DataResultDynamic?) = arrayOf(store_id,qr_data,confirmation,sum,photos,order_date,check_id,post)

    /**
     * Store and user ids are non-null Ints here, unlike ArgsAddCheque, because both are always
     * placed in the array.
     */
    override fun ArgsAddChequeByStore(store_id:Int,
                                      user_id:Int,
                                      qr_data: String?,
                                      confirmation: Int,
                                      sum: Double?,
                                      photos: List<DataResultDynamic>?
    ) = arrayOf(store_id, user_id, qr_data,confirmation,sum,photos)
}
