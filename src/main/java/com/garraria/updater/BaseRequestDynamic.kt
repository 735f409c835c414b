/*
 * A base for requests whose result is dynamic JSON; a cached JSON array named by arrayName is
 * turned into DataItemDynamic items for lists. Subclasses supply the URL, method and container.
 * Naming goes through setClassAndName, which also registers an item view factory with
 * ListVisualizer when the request implements ItemViewProvider. Results are never saved, and
 * success follows the HTTP status.
 */
package com.garraria.updater

import android.content.Context

abstract class BaseRequestDynamic: Request<DataResultDynamic> {
    fun interface ItemViewProvider{
        fun createItemView(context: Context): ListVisualizer.ListItemView<DataResultDynamic.DataItemDynamic>
    }
    protected var arrayName:String?=null
    private var isArrayBody=false

    /**
     * The constructor without arguments names the request after its runtime class's simple name,
     * so each subclass gets a distinct name.
     */
    constructor() : super() {
        setup()
    }

    constructor(name: String) : super(DataResultDynamic::class.java, name)

    // without an explicit name the request is named after its class
    private fun setup() {
        setClassAndName(DataResultDynamic::class.java, javaClass.simpleName)
    }

    /**
     * Returns an empty list when nothing is cached or any parsing step throws. Each item id is
     * read as an int, or else as the hash of its string value; for example, an id "abc" becomes
     * "abc".hashCode().
     */
    open fun createList(itemId:String, vararg args: Any?): ArrayList<Any> {
        val result = ArrayList<Any>()
        try {
            if(hasCache(*args)) {
                val jsonArray = getCacheData(*args)!!.bodyJson.getJSONArray(arrayName)
                for (i in 0 until jsonArray.length()) {
                    val item = jsonArray.getJSONObject(i)
                    val vm = DataResultDynamic.DataItemDynamic(item)

                    try {
                        vm.id = item.getInt(itemId)
                    } catch (e: Exception) {
                        vm.id = item.getString(itemId).hashCode()
                    }
                    vm.subtype = name
                    result += vm

                }
            }
        }
        catch(e:Exception){
            e.printStackTrace()
        }
        return result
    }
    @JvmOverloads
    open fun createListByIdPath(idPath:Array<Any?>, subtype:String?=name,vararg args: Any?): ArrayList<Any> {
        val result = ArrayList<Any>()
        try {
            if(hasCache(*args)) {
                val jsonArray = getCacheData(*args)!!.bodyJson.getJSONArray(arrayName)
                for (i in 0 until jsonArray.length()) {
                    val item = jsonArray.getJSONObject(i)
                    val vm = DataResultDynamic.DataItemDynamic(item)

                    try {
                        vm.id = vm.getInteger(vm.getString("",*idPath).hashCode(),*idPath)
                    } catch (e: Exception) {
                    }
                    vm.subtype = subtype
                    result += vm

                }
            }
        }
        catch(e:Exception){
            e.printStackTrace()
        }
        return result
    }


    val itemsArrayName
        get() = arrayName
    val subtype: String
        get() = getName()

    override fun isNeedSave(vararg args: Any?)=false
    override fun getCacheType() = 1

    protected open fun getWholeBody(str:String):String{
        // With isArrayBody set, a bare array is wrapped as an object under arrayName, so [1,2]
        // with arrayName "items" becomes {"items":[1,2]}, matching the lookup by arrayName in
        // createList.
        return if(isArrayBody) "{\"$arrayName\":$str}" else str
    }
    protected abstract fun getContainer(vararg args: Any?): Any?

    override fun validateData(data: DataResultDynamic) {
        data.checkJSONCommit()
    }
    protected abstract fun getUrl(vararg args: Any?): String
    protected abstract fun getMethod(vararg args: Any?): EMethod


    override fun isSuccess(result: Response<DataResultDynamic>): Boolean = result.data.isHttpOk

    override fun setClassAndName(cl: Class<DataResultDynamic>, name: String) {
        super.setClassAndName(cl, name)
        // Registration is keyed by name and happens only for subclasses that implement
        // ItemViewProvider, and it repeats every time the name is set.
        if(this is ItemViewProvider){
            ListVisualizer.Register(name) { context -> (this as ItemViewProvider).createItemView(context) }
        }
    }

    /**
     * arrayName stays null until this is called, so the list builders need it called before they
     * can find the array.
     */
    fun setArrayName(arrayName: String, isArrayBody: Boolean) {
        this.arrayName=arrayName
        this.isArrayBody=isArrayBody
    }
}
