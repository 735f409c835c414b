/*
 * Serves as the base for JSON requests sent through RequestUtil.Load. sendSync stores the timeout
 * under the request name, then passes the URL, method, body container and access token from the
 * overridable methods. A Transformer rebuilds the result as a JSONObject from the response body,
 * or from an ICustomBody body when the request implements that interface.
 */
package com.session.core.api

import com.session.core.Core
import com.garraria.jsonobj.JSONObject
import com.garraria.updater.BaseRequestDynamic
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.EMethod
import com.garraria.updater.StringLookup
import com.garraria.updater.Transformer

abstract class RequestDynamic : BaseRequestDynamic {
    constructor() : super()
    constructor(name: String) : super(name)

    interface ICustomBody {
        // When it returns a non-null string, that string is parsed instead of the response body.
        fun getCustomBody(vararg args: Any?): String?
    }

    open fun getRequestTimeout(): Int{
        return 15000
    }

    open fun hasAccessToken(vararg args: Any?): Boolean {
        return true
    }

    open fun getAccessToken(vararg args: Any?): String? {
        return Core.token.get()
    }

    @Throws(InterruptedException::class)
    override fun sendSync(vararg args: Any?): DataResultDynamic {
        // The custom body is read once, before the request is sent.
        val customBody = if (this is ICustomBody) this.getCustomBody(*args) else null
        RequestUtil.timeouts[this.name] = getRequestTimeout()
        return RequestUtil.Load<DataResultDynamic>(this.name, DataResultDynamic::class.java, getUrl(*args), getMethod(*args), getContainer(*args), false,
                StringLookup { s -> getWholeBody(s) },
                Transformer { data ->
                    val bodAll = customBody
                            ?: data.body
                    // Error bodies fall back in steps. A JSON object is kept as is, and another
                    // JSON value is wrapped raw. Otherwise the text is quoted, and as a last
                    // resort the result is empty. For example, "[1,2]" gives {"error":[1,2]} and
                    // "Not found" gives {"error":"Not found"}.
                    if (!data.isHttpOk()) {
                        // error bodies that are not JSON objects are wrapped into an "error" field
                        try {
                            data.body = null
                            data.initAsNew(JSONObject(bodAll))
                        } catch (e: Exception) {
                            try {
                                data.body = null
                                data.initAsNew(JSONObject("{\"error\":" + bodAll + "}"))
                            } catch (e1: Exception) {
                                try {
                                    data.body = null
                                    data.initAsNew(JSONObject("{\"error\":\"$bodAll\"}"))
                                } catch (e2: Exception) {
                                    try {
                                        data.body = null
                                        data.initAsNew()
                                    } catch (e3: Exception) {
                                        e.printStackTrace()
                                    }

                                }
                            }

                            e.printStackTrace()
                        }

                        return@Transformer
                    }
                    // A successful response whose body is not a JSON object leaves data as an
                    // empty result.
                    try {
                        data.body = null
                        data.initAsNew(JSONObject(bodAll))

                    } catch (e: Exception) {
                        try {
                            data.body = null
                            data.initAsNew()
                        } catch (e1: Exception) {
                            e.printStackTrace()
                        }

                        e.printStackTrace()
                    }

                }, if (this.hasAccessToken(*args)) getAccessToken(*args) else null, true)
    }
}
