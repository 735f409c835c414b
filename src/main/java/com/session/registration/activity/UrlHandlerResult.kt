/*
 * Result of URL handling; handled is true for both handled values.
 */
package com.session.registration.activity

enum class UrlHandlerResult {

    NotHandled,
    HandledOnStart,
    HandledOnExistMain;

    val handled: Boolean
        get() = this == HandledOnStart || this == HandledOnExistMain
}
