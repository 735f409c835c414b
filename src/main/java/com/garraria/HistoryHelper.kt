/*
 * Keeps a rolling in-memory log of short text entries. Each entry is recorded on an IO coroutine
 * under a lock on the list. Its prefix is the whole seconds since the first entry ever recorded.
 * The overloads format a request, an object's class or varargs into text before adding it.
 */
package com.garraria

import com.garraria.updater.Request
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object HistoryHelper {
	@JvmField
	var startTime : Long? = null

	private val list=ArrayList<String>()
	@JvmStatic
	fun add(text:String)= GlobalScope.launch (Dispatchers.IO) {
		try { synchronized(list) {
			// Trims to at most 120 before adding, so the list holds at most 121 entries.
			while (list.count() > 120) {
				list.remove(list[0])
			}
			// startTime is set by the first entry; an entry made 2500 ms later gets the prefix
			// "2".
			val time = startTime ?: run {
				val result = System.currentTimeMillis()
				startTime = result
				result
			}
			list.add("${((System.currentTimeMillis() - time) / 1000)} $text")
			// the counter cycles through 1..5
			val x=counter.incrementAndGet()
			if (x > 5) {
				// A value of 6 resets to 1.
				counter.set(x-5)
			}
		} }catch (e:Exception){}
	}

	val counter= AtomicInteger(0)
	@JvmStatic
	fun addAny(any:Any){
		// Records only the simple class name, never the object's contents.
		add("${any::class.java.simpleName}")

	}
	@JvmStatic
	fun add(request: Request<*>, args:Array<Any>){
		add("${request.name}:${args.toReadableString()}")
	}

	@JvmStatic
	fun add(text:String, vararg args:Any?){
		add("${text}:${args.toReadableString()}")
	}

	fun clear(){
		synchronized(list) { list.clear() }
	}

	fun toHistoryString(): String {
		return synchronized(list) { list.toHistoryString() }
	}
}
