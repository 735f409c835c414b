package com.session.core.extensions

/**
 * Mirrors System.nanoTime and LockSupport parkNanos/unpark so implementations can replace them.
 */
interface TimeSource {

    fun nanoTime() : Long

    fun trackTask(run: Runnable) : Runnable
    fun unTrackTask()

    fun registerTimeLoopThread()
    fun unregisterTimeLoopThread()

    fun parkNanos(blocker: Any, nanos: Long)
    fun unpark(thread: Thread)
}
