/*
 * Runtime-visible method annotation giving up to three URL patterns; empty extras are ignored.
 */
package com.session.core

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class Url(
        val url:String,
        val url2:String="",
        val url3:String=""
)
