/*
 * Keeps a name-keyed registry of helpers and of plugin lists, where each entry is either a ready
 * object or a class name that is instantiated by reflection on first request. get replaces a
 * class-name entry with its new instance so later calls skip reflection, and records names whose
 * instantiation failed in hasError. plugins does the same for each element of a plugin list under
 * a lock on that list, then returns a copy holding only the instantiated elements. The Class
 * overloads use Class.name as the key, so registration must use the same fully qualified name.
 */
package com.garraria.modules

import com.garraria.Logger

object Helpers {
    private val hashMap = HashMap<String, Any>()
    private val hasError = HashSet<String>()
    // A String entry is a class name, instantiated on first request
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <D>get(clname : String) : D?{
        // A missing name returns null on both paths: early if it failed before, otherwise through
        // the final map read.
        var be = hashMap[clname]
        if (be == null){
            if (hasError.contains(clname)){
                return null
            }
        }else if (be is String){
            try {
                // Needs a public no-argument constructor; any reflection failure is logged and the
                // name is added to hasError, while the String entry stays in place.
                be = Class.forName(be as String).newInstance()
                if (be == null){
                    hasError.add(clname)
                }else{
                    // Swapping the class name for the instance caches it, so reflection runs at
                    // most once per successful name.
                    hashMap[clname] = be!!
                }
            }catch (ex : Exception){
                Logger.send("ErrorModule",ex,clname)
                hasError.add(clname)
            }
        }
        return try {
            hashMap[clname]
        }catch (ex : Exception){
            Logger.send("ErrorModule",ex,clname)
            hasError.add(clname)
            null
        } as D?
    }
    @JvmStatic
    fun register(name : String,helper : Any){
        // A later registration under the same name replaces the earlier entry, even an
        // instantiated one.
        hashMap[name] = helper
    }
    @JvmStatic
    fun register(name : String,helperName : String){
        hashMap[name] = helperName
    }

    private val hashMapPlugins = HashMap<String, ArrayList<Any>>()
    private val hasErrorPlugins = HashSet<String>()
    @JvmStatic
    fun registerPlugin(name : String,plugin : Any){
        // Appends to the list for this name, creating it on first use; registering the same plugin
        // twice keeps both copies.
        val list = hashMapPlugins[name] ?: ArrayList()
        list.add(plugin)
        hashMapPlugins[name] = list
    }
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <D>plugins(clname : String) : List<D> {
        hashMapPlugins[clname]?.apply {
            // Locks the list itself, the same monitor the copy below takes, so the copy never sees
            // a half-replaced element.
            synchronized(this){
                val count = size
                if (count > 0) for (index in 0 until count) {
                    if (getOrNull(index) is String) {
                        try {
                            val cl = Class.forName(getOrNull(index) as String).newInstance()
                            if (cl == null) {
                                hasErrorPlugins.add(clname)
                            } else {
                                // Removing and re-adding at the same index keeps the plugin order
                                // and the list size, so the loop bounds stay valid.
                                removeAt(index)
                                add(index,cl)
                            }
                        } catch (ex: Exception) {
                            Logger.send("ErrorModule", ex,clname)
                            hasErrorPlugins.add(clname)
                        }
                    }
                }
            }
        }
        if (hasErrorPlugins.contains(clname)) {

        }
        return try {
            hashMapPlugins[clname]?.let {
                synchronized(it){
                    // Returns a snapshot without String entries: for a list of a class name that
                    // fails to load followed by an instance C, the result is just C.
                    ArrayList<Any>().apply {
                        it.forEach {
                            if (it !is String && it is Any){
                                add(it)
                            }
                        }
                    }
                }
            } ?: listOf()
        } catch (ex: Exception) {
            Logger.send("ErrorModule", ex,clname)
            hasErrorPlugins.add(clname)
            listOf()
        } as List<D>
    }
    @JvmStatic
    fun <D>get(cl : Class<D>) : D? {
        return get<D>(cl.name)
    }
    @JvmStatic
    fun <D>plugins(cl : Class<D>) : List<D>{
        return plugins<D>(cl.name)
    }
}
