/*
 * Loads modules by class name through reflection and caches one IModuleLoader per name. register
 * queues names, and initAll creates every queued module under the lock on hashMap, records
 * failures in brokenModules and then empties the queue. get returns a cached module without
 * locking and otherwise loads it under the same lock. A name that failed once is kept in hasError
 * and is never tried again.
 */
package com.garraria.modules

import com.garraria.Logger
import com.garraria.ThreadTransanction

object Modules {
    private val hashMap = HashMap<String,IModuleLoader>()
    private val allModules = ArrayList<String>()
    private val brokenModules = HashSet<String>()
    private val initedModules = HashSet<String>()
    private fun getInternal(name : String) : IModuleLoader?{
        // The braces form a lambda that is called at once, so the loading code runs only when the
        // name is not cached yet.
        return hashMap[name] ?: {
            var module : IModuleLoader? = null
            if (!hasError.contains(name)){
                try {
                    val loaded = Class.forName(name).newInstance() as IModuleLoader
                    loaded.onLoad()
                    hashMap[name] = loaded
                    initedModules.add(name)
                    ThreadTransanction.AppLog.log("Modules","Load $name")
                    module = loaded
                }catch (ex : Exception){
                    Logger.send("ErrorModule",ex,name)
                    hasError.add(name)
                }
            }
            module
        }()
    }
    fun get(className : String) : IModuleLoader?{
        // The lock-free read serves loaded modules quickly; loading under the lock keeps to one
        // instance and one onLoad call per name.
        return hashMap[className] ?: synchronized(hashMap){
            val result = getInternal(className)
            result
        }
    }
    /**
     * Iterates only names already in hashMap, so this lists loaded modules and never loads new
     * ones.
     */
    val all: List<IModuleLoader> get() {
        val result = ArrayList<IModuleLoader>()
        synchronized(hashMap){
            hashMap.forEach {
                val module = getInternal(it.key)
                if (module != null) {
                    result.add(module)
                }
            }
        }
        return result
    }
    fun initAll(){
        synchronized(hashMap){
            allModules.forEach {
                val module = getInternal(it)
                if (module == null){
                    brokenModules.add(it)
                }
            }
            // Clearing the queue means names registered afterwards wait for the next initAll or
            // for a direct get.
            allModules.clear()
        }
    }
    fun register(clname : String){
        if (!allModules.contains(clname)) {
            allModules.add(clname)
        }
    }
    private val hasError = HashSet<String>()
}
