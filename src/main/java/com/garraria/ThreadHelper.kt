/*
 * Runs a lambda on a thread pool through ThreadTransanction. It optionally passes the lambda's
 * value to a result callback. Overloads choose the general pool or the http pool, and with or
 * without a callback.
 */
package com.garraria

import java.util.concurrent.ThreadPoolExecutor

object ThreadHelper {
	/**
	 * Adapts the lambdas to TaskCallback; the status is ignored and the result is cast unchecked
	 * to T.
	 */
	private fun<T> execute_(executor: ThreadPoolExecutor, background : ()->T, result : ((T)->Unit)?){
		ThreadTransanction.execute("", executor, object : ThreadTransanction.TaskCallback<T> {
			override fun run(): T? {
				return background()
			}

			override fun result(status: ThreadTransanction.ThreadStatus?, `object`: T?) {
				@Suppress("UNCHECKED_CAST")
				result?.invoke(`object` as T)
			}
		})
	}
	fun <T> execute(background : ()->T, result : (T)->Unit){
		execute_(ThreadTransanction.threadPool(),background,result)
	}
	/**
	 * With no result callback, the background value is discarded.
	 */
	fun <T> execute( background : ()->T) {
		execute_(ThreadTransanction.threadPool(), background, null)
	}
	fun <T> executeHttp(background : ()->T){
		execute_(ThreadTransanction.threadPool_http(),background,null)
	}


	fun <T> executeHttp(background : ()->T, result: (T) -> Unit) {
		execute_(ThreadTransanction.threadPool_http(),background,result)
	}
}
