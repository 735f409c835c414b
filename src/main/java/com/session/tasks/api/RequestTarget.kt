/*
 * Sends or fetches the salary-range target through RequestCounter and returns a DataSalaryRange.
 * It returns null when there is no member id, when a send fails, or when an exception is thrown.
 * With no arguments and no stored value, it reads the target counter and derives progress from its
 * money. Otherwise it sends money to the target counter and level plus one to the level counter. A
 * value in SalaryRange storage stands in for empty arguments and is cleared whenever present.
 */
package com.session.tasks.api

import com.session.core.api.getRequestProfile
import com.session.tasks.data.DataSalaryRange
import com.garraria.EventsUtils
import com.garraria.setting.SettingHelper
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.Request

object RequestTarget : Request<DataSalaryRange>(DataSalaryRange::class.java, "RequestTarget") {

    val SalaryRange by lazy { SettingHelper.Storage<DataSalaryRange>(EventsUtils.Id("SettingSalaryRange")) }

    override fun getCacheType() = 1

    override fun sendSync(vararg args: Any?): DataSalaryRange? {
        if (!getRequestProfile().hasMemberId()) return null

        try {
            var sendedArgs = args
            // Locally stored values are sent when no new values are given
            if (SalaryRange.hasCache()) {
                if (sendedArgs.isEmpty()) {
                    SalaryRange.get().run {
                        // The order level, progress, money matches indices 0, 1 and 2, which get()
                        // reads below.
                        sendedArgs = arrayOf<Any>(level, progress, money)
                    }
                }
                SalaryRange.clear()
            }

            if (sendedArgs.isEmpty()) {
                // If the counter read is not ok, the result falls back to money 0.
                val dataResultDynamic = RequestCounter.run { SendInline(COUNTER_ID_TARGET).run {
                    if (isOk) data as DataResultDynamic else null
                }}

                if (dataResultDynamic != null) {
                    return DataSalaryRange().run {
                        money = dataResultDynamic.getInteger(0, "value")
                        calculateProgress()
                        this
                    }
                }
                return DataSalaryRange().run {
                    money = 0
                    calculateProgress()
                    this
                }
            } else {
                val level: Int? = get(0, *sendedArgs)
                val progress: Int? = get(1, *sendedArgs)
                val money: Int? = get(2, *sendedArgs)

                val dataResultDynamic = RequestCounter.SendInline(RequestCounter.COUNTER_ID_TARGET, money)
                // The level is sent incremented: level 2 goes out as 3. A missing level throws
                // here, and the catch turns that into a null result.
                val dataResultDynamic1 = RequestCounter.SendInline(RequestCounter.COUNTER_ID_TARGET_LEVEL, level!! + 1)

                if (dataResultDynamic.isOk && dataResultDynamic1.isOk) {
                    return DataSalaryRange().run {
                        this.money = money
                        this.level = level
                        this.progress = progress
                        this
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }
}
