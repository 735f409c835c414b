/*
 * Polls post statistics on a repeating task that runs only while this component is attached to a
 * screen. Each run gathers post ids from this component and from every ComponentScreenPostStat
 * found on the nav shell's stacked screens. It sends them in one postStat request and writes the
 * new comment and like counts into counters. It then passes the response to this component's
 * onUpdate and to each gathered component's onUpdate. fillWith merges like and comment counts from
 * such a response into a DataPost.
 */
package com.session.posts

import android.view.View
import com.session.core.components.IComponentScreen
import com.session.core.data.DataPost
import com.session.core.extensions.sendAsync
import com.session.core.interfaces.ICountersHelper
import com.session.core.interfaces.api
import com.session.core.interfaces.counters
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.IScreen
import com.session.core.ui.shell.nav.IScreenHasChild
import com.session.core.ui.shell.nav.searchNavShell
import com.garraria.RepeatingTask
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.int_
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ComponentScreenPostStat(private val findIds:()->List<Int>,private val onUpdate:(DataResultDynamic,Boolean)->Unit):IComponentScreen(){
    companion object {
        /**
         * A missing key keeps the post's current count. The result is true only if either count
         * changed: like_count 5 with data like_count 7 gives true.
         */
        fun fillWith(post:DataPost, data:DataResultDynamic):Boolean{
            val like=post.like_count
            val comment=post.comment_count
            post.like_count = data.getInteger(null,"like_count")?:post.like_count
            post.comment_count = data.getInteger(null,"comment_count")?:post.comment_count
            return (like!=post.like_count)||(comment!=post.comment_count)
        }
    }
    /**
     * Passed to onUpdate so a callback knows whether its screen was still attached when the
     * response arrived.
     */
    private var isAttached=false
    override fun onAttachScreen(screen:IScreen){
        super.onAttachScreen(screen)
        isAttached=true
        service.startDelayed()
    }
    override fun onDetachScreen(){
        super.onDetachScreen()
        isAttached=false
        service.stop()
    }
    private val service= StatService();private inner class StatService:RepeatingTask(){
        /**
         * 30*1000 gives 30000 between runs, which is thirty seconds if read as milliseconds.
         */
        override fun getTimeout()=30*1000
        /**
         * Walks one stacked screen's components. A component that exposes a non-null screenChild
         * is searched inside that child instead of being collected itself.
         */
        private fun addFromView(view:View,list:ArrayList<Int>,statComponents:ArrayList<WeakReference<ComponentScreenPostStat>>){
            (view as? BaseScreen)?.components?.forEach {
                val screenChild = (it as? IScreenHasChild)?.screenChild?.also { addFromView(it,list,statComponents)}
                if(screenChild == null){(it as? ComponentScreenPostStat)?.also { component->
                    statComponents.add(WeakReference(component))
                    component.findIds.invoke()?.also {
                        list.addAll(it)
                    }
                }}
            }
        }
        /**
         * Ids from this component come first, then ids from the components found across the whole
         * nav stack.
         */
        override fun process(){
            val list=ArrayList<Int>()
            findIds.invoke()?.also {
                list.addAll(it)
            }
            val statComponents=ArrayList<WeakReference<ComponentScreenPostStat>>()
            (screen as? View)?.also {
                searchNavShell(it)?.stack?.forEach{ view ->
                    addFromView(view,list,statComponents)
                }
            }
            // With no ids, no request is sent and no onUpdate callback fires.
            if(list.isNotEmpty())
                // Counter updates and every onUpdate call run on the main dispatcher.
                GlobalScope.launch (Dispatchers.Main){
                    val  response= sendAsync(
                        api.communitiesApi.postStat,
                        *api.communitiesApi.argsPostStat(list)
                    ).await()
                    if(response.isOk){
                        // Results are dropped if the task is no longer started when the response
                        // returns, for example after onDetachScreen stopped it.
                        if(isStarted()){
                            (response.data as DataResultDynamic).itterate("items"){item->
                                int_(item,"id")?.also{ id->
                                    int_(item,"new_comments_count")?.also{ counter ->
                                        counters.setCounterServerValue(ICountersHelper.getPostCommentsKey(id),counter)
                                    }
                                    // Items without an id are skipped entirely, and a missing
                                    // counter field leaves that key untouched.
                                    int_(item,"new_likes_count")?.also{ counter ->
                                        counters.setCounterServerValue(ICountersHelper.getPostLikesKey(id),counter)
                                    }
                                }
                            }
                            // This component is notified first, then each gathered component with
                            // its own attached flag.
                            this@ComponentScreenPostStat.onUpdate(response.data,isAttached)
                            statComponents.forEach { item->
                                item.get()?.also {component->component.onUpdate(response.data,component.isAttached) }
                            }
                        }
                    }
                }
        }
    }
}
