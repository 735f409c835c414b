@file:JvmName("CountersRequestExtensions")

package com.session.counters

import com.garraria.updater.DataResultDynamic
import com.garraria.updater.DataResultDynamic.DataItemDynamic
import com.garraria.updater.Request
import java.io.Serializable

// The setup calls of CountersHelper in the form the request definitions write them: on the request.

/**
 * The new items of each response count under key (see CountersHelper.setupNewDataFinder).
 */
fun Request<DataResultDynamic>.setupNewDataFinder(key: String, idGetter: ((DataItemDynamic) -> Int?)? = null) =
    CountersHelper.setupNewDataFinder(this, key, idGetter)

/**
 * As above, under the key that finderField gives for the response (none when it gives null).
 */
fun Request<DataResultDynamic>.setupNewDataFinder(
    finderField: (Request.Response<DataResultDynamic>) -> String?,
    idGetter: ((DataItemDynamic) -> Int?)? = null
) = CountersHelper.setupNewDataFinder(this, finderField, idGetter)

/**
 * After each successful response for which condition holds, the counter key is read again.
 */
fun <D : Serializable> Request<D>.setupAfterRequestUpdateCounters(key: String, condition: (Request.Response<D>) -> Boolean = { true }) =
    CountersHelper.setupAfterRequestUpdateCounters(this, key, condition)

/**
 * Each item of a response sets the counter that keyGetter names to the count that it carries.
 */
fun Request<DataResultDynamic>.setupSubsetCountersUpdater(
    keyGetter: (DataItemDynamic) -> String?,
    countGetter: (DataItemDynamic) -> Int?
) = CountersHelper.setupSubsetCountersUpdater(this, keyGetter, countGetter)
