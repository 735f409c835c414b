/*
 * Callback contract for a completion signal that carries no result value.
 */
package com.session.core.dialog

interface ICallback{
    fun onComplete()
}
