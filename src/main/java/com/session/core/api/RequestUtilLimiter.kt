/*
 * Throttles callers with a shared, synchronized list of recent call times and sleeps the calling
 * thread when calls come too fast.
 */
package com.session.core.api

import com.session.core.extensions.currentTime

import java.util.LinkedList

object RequestUtilLimiter
{
    private val listRequest = LinkedList<Long>()
    private const val timeLimit = 2500L
    private const val limit = 15

    // Waits a second when the last `limit` requests were all made within `timeLimit` ms
    @JvmStatic
    fun tryLimit()
    {
        val nowTime = currentTime
        var first: Long
        var full: Boolean
        synchronized(listRequest)
        {
            listRequest.add(nowTime)
            // Keeps only the 15 newest times: a 15th call at 2000 ms with the oldest at 0 gives
            // 2000 < 2500, so it sleeps.
            while(listRequest.size > limit)
                listRequest.removeAt(0)
            full = listRequest.size == limit
            first = listRequest.first()
        }
        // The sleep happens outside the lock, so other threads can still record their calls
        // meanwhile.
        if(full)
        {
            if(nowTime - first < timeLimit)
                Thread.sleep(1000)
        }
    }
}
