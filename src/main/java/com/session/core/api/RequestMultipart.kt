/*
 * Builds a multipart request from positional arguments: the URL, then the EMethod, then
 * alternating body keys and values.
 */
package com.session.core.api

import com.garraria.updater.EMethod

object RequestMultipart : RequestDynamic()
{

    override fun getUrl(vararg args: Any?) = args[0] as String

    override fun getMethod(vararg args: Any?) = args[1] as EMethod

    // args: url, method, then key/value pairs of the multipart body
    override fun getContainer(vararg args: Any?): Any?
    {
        var map = RequestUtil.MultipartMap()
        // Body pairs start at index 2, so args (url, method, "a", 1, "b", 2) give a=1 and b=2.
        var i = 2
        while(i < args.size)
        {
            map[args[i] as String] = args[i + 1]
            i += 2
        }
        return map
    }

    override fun getWholeBody(str: String): String = super.getWholeBody(str)

    override fun isPrefetchable() = false

    init
    {
        setArrayName("responce", true)
    }

    override fun getRequestTimeout() = 2 * 60000
}
