/*
 * Turns failed network responses, response data or raw error bodies into a single user-facing
 * error message. GetError dispatches on the argument's type: whole responses go through
 * GetErrorFromResponce, and response data goes through TryRetrieveErrorMessage. That method maps
 * HTTP codes to localized texts and otherwise falls back to TryRetrieveFromJSON for JSON bodies.
 * Each path through GetError ends at the generic localized error text when nothing more specific
 * is found.
 */
package com.session.core.utils

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import com.session.core.extensions.getStr
import com.session.core.extensions.getStringOrNull
import com.garraria.AppHolder
import com.garraria.ScreenUtils
import com.garraria.jsonobj.JSONArray
import com.garraria.jsonobj.JSONObject
import com.garraria.updater.BaseDataMultiRequest
import com.garraria.updater.DataMultiRequest
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.Request
import com.garraria.updater.ResponceData

object ResponceUtil {
    /**
     * Returns null only for a null response; any other response that yields no message gets the
     * generic error text.
     */
    private fun GetErrorFromResponce(result: Request.Response<*>?): String? {
        var error: String? = null
        if (result != null) {
            if (result.data != null) {
                if (result.data is DataMultiRequest) {
                    // Only the first failed ResponceData among the results is examined.
                    val respDataErr = (result.data as DataMultiRequest).results?.firstOrNull { it is ResponceData && it.isHttpOk.not() }
                    if (respDataErr != null) {
                        error = TryRetrieveErrorMessage(respDataErr as ResponceData)
                    }
                } else if (result.data is BaseDataMultiRequest) {
                    // Aggregate requests of this type carry their error text directly.
                    error = (result.data as BaseDataMultiRequest).error
                } else if (result.data is ResponceData) {
                    error = TryRetrieveErrorMessage(result.data as ResponceData?)
                }
            }
            if (error == null) {
                error = ScreenUtils.getStr("error")
            }
        }
        return error
    }

    /**
     * Returns null for missing or successful data. Status codes are checked in a fixed order so
     * the specific cases win: 429, then 600 and above, then 502, then other 5xx, then everything
     * else from the body.
     */
    private fun TryRetrieveErrorMessage(data: ResponceData?): String? {
        var err: String? = null
        if (data != null && data.isHttpOk.not()) {
            if (data is DataResultDynamic) {
                // For dynamic results the body is replaced by the object's string form before any
                // body parsing below.
                data.body = data.toString()
            }

            if (data.code_raw?.toInt() == 429) {
                err = getStr("error_captcha")
            } else if (data.code_raw!!.toInt() >= 600) {
                err = if (data.error?.isNotEmpty() == true) {
                    data.error
                } else {
                    if (isOnline()) getStr("error_connection") else getStr("no_internet")
                }
            } else if (data.code_raw?.toInt() == 502) {
                err = getStr("err_502_text")
            } else if (data.code_raw!!.toInt() >= 500) {
                // For example, code 503 with codeMessage Service Unavailable gives the
                // server_error text, a newline, then 503: Service Unavailable.
                err = if (data.codeMessage != null) getStr("server_error") + "\n" + data.code_raw + ": " + data.codeMessage else getStr("server_error")
            } else {
                // Other codes try the body's JSON first, then the data's error field, then the
                // generic text with code and message appended.
                err = TryRetrieveFromJSON(data.body)
                if (err == null) err = data.error

                if (err == null || err.isEmpty()) err = if (data.codeMessage != null) getStr("error") + "\n" + data.code_raw + ": " + data.codeMessage else getStr("error")
            }
        }
        return err
    }

    /**
     * Never returns null: unknown argument types and unparsable inputs end at the generic error
     * text.
     */
    fun GetError(obj: Any?): String {
        var error: String? = when (obj) {
            is Request.Response<*> -> GetErrorFromResponce(obj)
            is ResponceData -> TryRetrieveErrorMessage(obj)
            is String -> TryRetrieveFromJSON(obj)
            else -> null
        }
        if (error == null) {
            error = ScreenUtils.getStr("error")
        }
        return error!!
    }

    /**
     * Wrapping the input as the value of a responce field lets one parse accept a JSON string,
     * array or object; an array yields its first element.
     */
    fun TryRetrieveFromJSON(json: String?): String? {
        try {
            val jsonObject = JSONObject("{\"responce\":" + json + "}")
            val value = jsonObject.get("responce")
            if (value is String) {
                return value
            }

            if (value is JSONArray) {
                return value.getString(0)
            }

            if (value is JSONObject) {
                // Known error fields are tried in this order, each failure swallowed, and the
                // first hit is kept unless it is literally null or NULL.
                var err: String? = try { value.getString("error_description") } catch (e: Throwable) { null }
                if (err == null) err = try { value.getJSONArray("error_description").getString(0) } catch (e: Throwable) { null }
                if (err == null) err = try { value.getJSONObject("error").getString("message") } catch (e: Throwable) { null }
                if (err == null) err = try { value.getJSONArray("error").getString(0) } catch (e: Throwable) { null }
                if (err == null) err = try { value.getString("error") } catch (e: Throwable) { null }
                if (err == null) err = try { value.getString("status") } catch (e: Throwable) { null }
                if (err == null) err = try { value.getString("message") } catch (e: Throwable) { null }

                if (err != null) {
                    err = err.notNullTextString()
                    if (err != null) return err
                }

                // With no known field, the first field whose value, or the first element of its
                // array value, reads as non-null text is returned as name: text plus a newline;
                // for {"email":["is invalid"]}, where that element reads as a string, this gives
                // email: is invalid.
                val listParameterPassed = value.names()
                val builder = StringBuilder()
                val max = listParameterPassed.length()
                if (max > 0) {
                    var i = 0
                    while (true) {
                        val parameter = listParameterPassed.getString(i++)
                        val array = value.get(parameter)
                        val prepare = (if (array is JSONArray) array.getStringOrNull(0) else null)
                                ?: value.getStringOrNull(parameter)
                        val text = prepare?.notNullTextString()
                        if (text != null) {
                            builder.append(parameter).append(": ").append(text).append("\n")
                            break
                        }
                        if (i >= max) break
                    }
                }
                if (builder.isNotEmpty()) {
                    return builder.toString()
                }
            }
        } catch (e: Exception) {
            // Parse errors are printed and the method returns null.
            e.printStackTrace()
        }
        return null
    }


    /**
     * True when the active network reports connected or connecting; no active network means
     * offline.
     */
    @SuppressLint("MissingPermission")
    fun isOnline(): Boolean {
        val cm = AppHolder.get().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val netInfo = cm.activeNetworkInfo
        return netInfo != null && netInfo.isConnectedOrConnecting
    }

    /**
     * Treats the literal texts null and NULL as missing so they are never shown as error messages;
     * any other text, empty included, passes through.
     */
    fun String.notNullTextString(): String? {
        if ("null" == this || "NULL" == this) return null
        return this
    }
}
