/*
 * A plain exception type with no message or cause.
 */
package com.session.core.extensions

class ClickException : Exception()
