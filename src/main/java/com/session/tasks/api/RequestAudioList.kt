/*
 * Loads the audio list for one Int id and merges the user's scripts into it. sendSync fetches the
 * server list, wraps the bare array, and on an HTTP-OK result also fetches the user audio list
 * inline. It puts script entries at the front and appends a "without audio" entry. The list is not
 * prefetched, saved or paged, and getList only copies the cached items.
 */
package com.session.tasks.api

import com.session.core.Core
import com.session.core.api.RequestUtil
import com.session.tasks.data.DataResultAudioList
import com.garraria.ScreenUtils
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.EMethod
import com.garraria.updater.IListRequest
import com.garraria.updater.Request

object RequestAudioList : Request<DataResultAudioList>(DataResultAudioList::class.java,"AudioList"), IListRequest
{
    override fun getDomainArgsCount(): Int = 1

    // Success needs both an OK HTTP status and a non-null item list.
    override fun isSuccess(result: Request.Response<DataResultAudioList>) : Boolean = result.data.isHttpOk && result.data.items != null

    override fun isPrefetchable() = false

    override fun getList(vararg args: Any): ArrayList<*> {
        val list = ArrayList<Any>()
        getCacheData(*args)?.let { list.addAll(it.items) }
        return list
    }

    // Updates reuse the same arguments; there is no downward update, and hasMore is always false.
    override fun getUpdateArgs(vararg args: Any): Array<Any> = arrayOf(*args)

    override fun getDownUpdateArgs(vararg args: Any): Array<Any>? = null

    override fun hasMore(vararg args: Any): Boolean = false

    override fun getCacheType(): Int = 2

    override fun isTest(vararg args: Any) = false
    override fun isNeedSave(vararg args: Any): Boolean = false

    // Builds a fixed result with code 200 and two items: one with id 1, and one with only a name.
    override fun sendTestSync(vararg args: Any): DataResultAudioList? {
        val file = DataResultAudioList()
        file.code_raw = 200
        file.items = ArrayList()
        val file_notDelete = DataResultAudioList.DataResultAudio()
        file_notDelete.id = 1
        file.items.add(file_notDelete)
        val file_999 = DataResultAudioList.DataResultAudio()
        file_999.name = "12345"
        file.items.add(file_999)

        return file
    }

    // args[0] must be the Int id. A null load result passes through as null.
    override fun sendSync(vararg args: Any?): DataResultAudioList? {
        // the server answers with a bare JSON array, wrapped here into an object
        var result = ApiUrls.AudioList(args[0] as Int).let {

            RequestUtil.Load( this::class.java.simpleName, DataResultAudioList::class.java,
                it, EMethod.Get, null,false,{ "{\"items\":$it}" },null, Core.token.get(),false)
                }
            ?.let { file ->

                if (file.isHttpOk)
                    // The merge and the appended entry happen only when this inline request
                    // reports OK.
                    TasksApi.userAudioList.SendInline().takeIf { it.isOk }?.let {
                        // user scripts go to the front of the list, in their original order
                        (it.data as DataResultDynamic).itterate("items", object : DataResultDynamic.ItemFilter {
                            // This is the insert position for the next script. Incrementing it
                            // keeps scripts in source order: the first goes to 0, the second to 1,
                            // both ahead of server items.
                            internal var current = 0
                            override fun isFind(obj: DataResultDynamic.DataItemDynamic,manager: DataResultDynamic.IterateControl): Boolean {
                                // Only entries with a true script flag are added, with false as
                                // the fallback.
                                if(obj.getBoolean(false,"script")!!){
                                    val user = DataResultAudioList.DataResultAudio().also{
                                        user ->
                                        user.id = obj.getInteger(0,"id")
                                        user.name = obj.getString("","name")
                                        user.isUserScript = true
                                        user.path_web = obj.getString("","file_for_web")
                                    }
                                    file.items.add(current++,user)
                                }
                                return true
                            }
                        })
                        // This entry is appended last, after the server items and the inserted
                        // scripts, and uses id 0 for the no-audio choice.
                        file.items.add( DataResultAudioList.DataResultAudio().also{it.id=0; it.name=ScreenUtils.getStr("without_audio")})
                        file
                    }
                else file
            }

        return result
    }
}
