/*
 * Turns string lists and arrays into bracketed comma-joined text for the history log, falling back
 * instead of throwing.
 */
package com.garraria

fun ArrayList<String>.toHistoryString():String{
	fun tryGetString(): String? {
		return try {
			// Newest first: a list ["a","b"] gives "[b,a]".
			this.asReversed().joinToString(",", "[", "]") { it }
		} catch (e:Throwable){
			null
		}
	}
	// one retry before falling back to an empty string
	return tryGetString() ?: tryGetString() ?: ""
}
/**
 * Nested arrays are formatted recursively; an element whose toString fails shows "?", and text
 * containing ";@" is replaced by the simple class name.
 */
fun Array<out Any?>.toReadableString():String{
	return try {
		joinToString(",", "[", "]") {
			var text = "?"
			try {
				text = it.toString()
			} catch (e:Throwable){
				// keeps the "?" placeholder
			}
			when (it) {
				is Array<*> -> {
					@Suppress("UNCHECKED_CAST")
					(it as? Array<Any?>)?.toReadableString() ?: it::class.java.simpleName
				}
				else -> {
					if (text.contains(";@")) {
						it!!::class.java.simpleName
					} else text
				}
			}
		}
	} catch (e:Throwable){
		"??"
	}
}
