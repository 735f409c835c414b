/*
 * Puts the clock, thread parking and task tracking behind one interface, so timing code can run on
 * a source other than the system one; DefaultTimeSource uses System.nanoTime and LockSupport
 * directly.
 */
package com.session.core.extensions

import java.util.concurrent.locks.LockSupport

interface TimeSource {

    fun nanoTime() : Long

    fun trackTask(run: Runnable) : Runnable
    fun unTrackTask()

    fun registerTimeLoopThread()
    fun unregisterTimeLoopThread()

    fun parkNanos(blocker: Any, nanos: Long)
    fun unpark(thread: Thread)
}

/**
 * The real clock and thread parking; tasks are run as given, untracked.
 */
object DefaultTimeSource : TimeSource {
    override fun nanoTime(): Long = System.nanoTime()

    override fun trackTask(run: Runnable): Runnable = run
    override fun unTrackTask() {}

    override fun registerTimeLoopThread() {}
    override fun unregisterTimeLoopThread() {}

    /**
     * LockSupport.parkNanos can return early or on unpark, so callers must recheck their wait
     * condition.
     */
    override fun parkNanos(blocker: Any, nanos: Long) = LockSupport.parkNanos(blocker, nanos)
    override fun unpark(thread: Thread) = LockSupport.unpark(thread)
}
