/*
 * Reads, creates or updates a market delivery address and returns it as a DataResultMarketAddress,
 * which is marked to be saved. The object never talks to the server itself. Each call goes through
 * the nested RequestMarketDeliveryAddresses subrequest, whose first argument picks the HTTP
 * method. sendSync chooses the steps. With no arguments it only reads. With arguments and a cache
 * it updates the cached id, or creates an address when there is no id. Without a cache it reads
 * first and then writes. On success it returns the result with code 200 and body "{}". On failure
 * it returns a fresh result holding the server code and body, or null when neither was recorded.
 */
package com.session.market.api

import com.session.core.CoreConst
import com.session.core.api.RequestDynamic
import com.session.market.data.DataResultMarketAddress
import com.garraria.updater.EMethod
import com.garraria.updater.Request

object RequestMarketAddress : Request<DataResultMarketAddress>(DataResultMarketAddress::class.java, "RequestMarketAddress") {

    //region ================== Overrides ===================================================================================================================

    override fun getCacheType(): Int { return 1 }

    override fun isNeedSave(vararg args: Any?): Boolean { return true }

    override fun isSuccess(result: Request.Response<DataResultMarketAddress>): Boolean {
        // The result counts as successful only when it has data and that data reports an HTTP OK
        // status.
        return null != result.data && result.data.isHttpOk()
    }

    //endregion

    //region ================== Subrequests ===================================================================================================================

    private var subrequest = RequestMarketDeliveryAddresses()

    /**
     * Builds the URL, method and body from positional arguments: args[0] is always an EMethod,
     * followed by an id for PUT and then the payload.
     */
    class RequestMarketDeliveryAddresses : RequestDynamic() {
        init { setArrayName("items", true) }

        override fun getUrl(vararg args: Any?): String {
            val method = args[0] as EMethod
            // PUT appends the id in args[1] to the path. For example, (Put, 5, json) targets
            // "market/delivery-addresses/5", while GET and POST use the bare collection path.
            return if (method == EMethod.Put) CoreConst.Domain() + "market/delivery-addresses/" + args[1]
                    else CoreConst.Domain() + "market/delivery-addresses"
        }

        override fun getMethod(vararg args: Any?): EMethod {
            return args[0] as EMethod
        }

        override fun getContainer(vararg args: Any?): Any? {
            // The body is the argument after the method and optional id, as a string. Any method
            // other than PUT or POST sends no body.
            return when (args[0] as EMethod) {
                EMethod.Put -> args[2].toString()
                EMethod.Post -> args[1].toString()
                else -> null
            }
        }

    }

    //endregion

    //region ================== Methods ===================================================================================================================

    // market/delivery-addresses

    /**
     * Параметры:<br>
     * • данные адреса (без параметров — только чтение)<br>
     */
    override fun sendSync(vararg args: Any?): DataResultMarketAddress? {
        var IsSuccess = false
        var code: Int? = null
        var body: String? = null
        val cache = getCacheData()
        // When nothing is cached, the result starts with inOffice set to true.
        val Result = cache ?: DataResultMarketAddress().apply { inOffice = true }

        //send
        if (args.isEmpty())
            subrequest.SendInline(EMethod.Get).apply {	// read
                if (isOk) {
                    // -1 is passed as the fallback length. A length that is neither positive nor
                    // zero leaves IsSuccess false, with no code or body, so the call returns null.
                    val length: Int = data.getLength(-1, "items")
                    if (length > 0) {
                        // Keeps the cached inOffice flag, or false when there is no cache, and
                        // takes the first listed address.
                        Result.inOffice = getCacheData()?.inOffice ?: false
                        Result.serverData = data.getItem("id", "", "items", 0)
                        IsSuccess = true
                    }
                    else if (0 == length) {
                        // An empty list means no address is stored on the server, so inOffice goes
                        // back to true.
                        Result.inOffice = true
                        Result.serverData = null
                        IsSuccess = true
                    }
                }
            }
        else if (hasCache()) {
            val serverData = Result.serverData
            val Response = if (null != serverData) {
                // A cached address without an integer id cannot be updated, so a new one is POSTed
                // instead.
                val id = serverData.getInteger(null,"id")
                if (null == id)
                    subrequest.SendInline(EMethod.Post, args[0])
                else subrequest.SendInline(EMethod.Put, id, args[0])
            }
            else subrequest.SendInline(EMethod.Post, args[0])

            Response.apply {
                if(Response.isOk) {
                    Result.inOffice = false
                    // After a successful write, the returned item replaces serverData and inOffice
                    // is cleared.
                    Result.serverData = data.getItem("id", "", "items")
                    IsSuccess = true
                }
                else {
                    // The server code and body are kept so the caller gets an error result instead
                    // of null.
                    code = data.code_raw
                    body = data.toString()
                }
            }
        }
        else subrequest.SendInline(EMethod.Get).apply {	// прочитали и если адреса нет то создали
            if (isOk) {
                val length: Int = data.getLength(-1, "items")
                if (length > 0)
                    Result.serverData = data.getItem("id", "", "items", 0)

                val serverData = Result.serverData
                // A length of -1 records code 600 and skips the write. Otherwise the code POSTs
                // when there is no address, or PUTs to its id, which falls back to 0.
                val Response = when {
                    -1 == length -> { code = 600; body = data.toString(); null }	//Неизвестная ошибка
                    null == serverData -> subrequest.SendInline(EMethod.Post, args[0])
                    else -> subrequest.SendInline(EMethod.Put, serverData.getInteger(0, "id"), args[0])
                }

                Response?.apply {
                    if(Response.isOk) {
                        Result.inOffice = false
                        Result.serverData = data.getItem("id", "", "items")
                        IsSuccess = true
                    }
                    else {
                        code = data.code_raw
                        body = data.toString()
                    }
                }
            }
        }
        // Формируем результат
        return if(IsSuccess) Result.also { it.code_raw = 200; it.body = "{}" }
                else if(null != code && null != body) DataResultMarketAddress().also { it.code_raw = code!!; it.body = body!! } else null
    }

    //endregion

}
