/*
 * Coroutine dispatcher that runs blocks on the given ThreadPoolExecutor and sends any block that
 * pool rejects to Dispatchers.IO. The executor property is a separate object: a ForkJoinPool on
 * API 21 and later, otherwise the pool itself. close shuts down that executor.
 */
package com.session.core.extensions

import android.os.Build

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.cancel

import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.ForkJoinPool
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.ThreadPoolExecutor

import kotlin.coroutines.CoroutineContext

class BaseMyPool(private var pool: ThreadPoolExecutor): ExecutorCoroutineDispatcher() {
    /**
     * The ForkJoinPool's parallelism equals the pool's maximumPoolSize; on API 21 and later
     * dispatch still submits to pool, not to this executor.
     */
    private val executor_ = if (Build.VERSION.SDK_INT >= 21)
        ForkJoinPool(pool.maximumPoolSize)
    else
        pool

    override val executor: Executor
        get() = executor_

    override fun dispatch(context: CoroutineContext, block: Runnable) {
        try {
            // The block is wrapped so timeSource tracks it. On rejection the tracking is undone,
            // the job is cancelled and the block runs on Dispatchers.IO.
            pool.execute(timeSource.trackTask(block))
        } catch (e: RejectedExecutionException) {
            timeSource.unTrackTask()
            context.cancel(CancellationException("The task was rejected", e))
            Dispatchers.IO.dispatch(context, block)
        }
    }

    override fun toString(): String
            = javaClass.simpleName

    override fun close() {
        (executor as? ExecutorService)?.shutdown()
    }

}
