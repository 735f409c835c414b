/*
 * Singleton BaseRequestUrl registered under the name "RequestUrl_v2".
 */
package com.session.core.api

object RequestUrl: BaseRequestUrl("RequestUrl_v2")
