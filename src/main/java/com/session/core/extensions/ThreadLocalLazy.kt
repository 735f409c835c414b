/*
 * Gives each thread its own lazily computed value; provider runs once per thread, at that thread's
 * first access.
 */
package com.session.core.extensions

class ThreadLocalLazy<T>(val provider: () -> T) : Lazy<T> {

    private val threadLocal = object : ThreadLocal<Lazy<T>>() {
        override fun initialValue() =
            lazy(LazyThreadSafetyMode.NONE, provider)
    }

    override val value: T get() = threadLocal.get()!!.value

    override fun isInitialized() = threadLocal.get()!!.isInitialized()

}
