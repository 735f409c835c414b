/*
 * Drives a fixed pool of MutualFriendsLoader objects for a recycler list. Scrolling, a first
 * posted attempt, a swipe refresh and a successful list load each call requestSelectedData. That
 * method offers the work to the loaders in order until one of them starts a request. As an event
 * handler, the queue passes every mutual-friend result and every error to each loader in the pool.
 */
package com.session.core_ui_item_friend

import androidx.recyclerview.widget.RecyclerView
import com.session.core.api.SimpleRequestDynamic
import com.session.core.interfaces.getApi
import com.garraria.EventsUtils
import com.garraria.recycle.UIArrayRecycle
import com.garraria.recycle.UIRequestRecycle
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.Request

class MutualFriendsQueue(internal val listView: UIArrayRecycle, requestors: Int) : EventsUtils.EventHandler {

    private val request: SimpleRequestDynamic = getApi().socialApi.mutualFriendForService
    /**
     * requestors sets the pool size. With zero loaders, requestSelectedData does nothing.
     */
    val list: Array<MutualFriendsLoader> = Array(requestors) {MutualFriendsLoader(this)}

    init {
        listView.recycleView.addOnScrollListener(object : RecyclerView.OnScrollListener(){
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                requestSelectedData()
            }
        })

        // Posted to the view's queue so the first attempt runs without waiting for a scroll.
        listView.post { requestSelectedData() }
    }

    fun requestSelectedData(){
        val now: Long = System.currentTimeMillis()
        // Example: an error at t=10000 blocks all calls until now exceeds 15000. lastErrorTime
        // starts at 0, so the first call passes.
        val isActualErrorDelta = now - lastErrorTime > lastErrorDelta
        if (isActualErrorDelta) {
            // Stop at the first loader that started a request.
            for (i in list.indices) {
                val isHandle: Boolean = list[i].tryBuildList()
                if (isHandle) {
                    break
                }
            }
        }
    }

    override fun handle(eventId: Int, param: Any?) {
        val isOk = request.hasOKEvent(eventId)
        if (isOk){
            val result: Request.Response<DataResultDynamic> = RequestMutualFriends.getResultFromParam(param)
            for (loader in list){
                loader.handleEvent(result)
            }
            return
        }
        val isError: Boolean = request.hasErrorEvent(eventId)
        if (isError){
            val result: Request.Response<DataResultDynamic> = request.getResultFromParam(param)
            // The error time is recorded before the loaders are notified, so any request they
            // trigger while handling the error is already held back.
            lastErrorTime = System.currentTimeMillis()
            for (loader in list){
                loader.handleErrorEvent(result)
            }
            return
        }

        if (eventId == UIRequestRecycle.EventSwipeRefresh){
            MutualFriendHelper.invalidate()
            requestSelectedData()
            return
        }

        // Only a UIRequestRecycle can report its own load events. Any other list type skips this
        // branch.
        val isMyEvent = (listView as? UIRequestRecycle)?.isMyOKEvent(eventId, param) == true
        if (isMyEvent) {
            listView.post {
                requestSelectedData()
            }
            return
        }
    }

    companion object{
        /**
         * Companion fields are shared by every queue instance, so one failure pauses requests in
         * all of them.
         */
        private var lastErrorTime: Long = 0
        // Pause after a failed request before new requests are sent.
        private var lastErrorDelta: Long  = 5*1000
    }
}
