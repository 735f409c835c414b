/*
 * Names a URL's source: "URL" for Intent, "FireBase" for Firebase.
 */
package com.session.registration.activity

enum class UrlFrom {

    Intent,
    Firebase;

    override fun toString(): String {

        return if (this == Intent) "URL" else "FireBase"
    }
}
