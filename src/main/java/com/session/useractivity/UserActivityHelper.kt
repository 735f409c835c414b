/*
 * Accumulates active time in a stored counter. While active, a repeating task adds constStep to it
 * each tick; once the total reaches constSendingDelay, the task sends the total in seconds and
 * resets it to zero. Deactivate stops the task and saves the counter.
 */
package com.session.useractivity

import com.garraria.EventsUtils
import com.garraria.RepeatingTask
import com.garraria.setting.SettingHelper

object UserActivityHelper {

    val Milliseconds by lazy { SettingHelper.Storage(EventsUtils.Id("UserActivityHelperMilliseconds"), 0) }

    internal val constStep = 5000
    internal val constSendingDelay = 10 * 60 * 1000 //10 min

    private val service = object :
        RepeatingTask() {
        override fun process() {
            Milliseconds.save(Milliseconds.get() + constStep, true,false)
            // After 120 ticks the total is 600000, so 600 is sent.
            if(Milliseconds.get() >= constSendingDelay){
                RequestActivity.Send(Milliseconds.get()/1000)
                Milliseconds.save(0)
            }
        }

        override fun getTimeout(): Int
             = constStep

    }


    fun Activate(){
        service.start(constStep)
    }

    fun Deactivate(){
        service.stop()

        Milliseconds.save()
    }


}
