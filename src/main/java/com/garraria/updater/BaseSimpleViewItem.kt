/*
 * Base for a plain View list cell bound to one value of type T. The list's setData stores the
 * value in currentData, then hands it to the subclass's setData hook and logs any exception the
 * hook throws. The cell can push its value back through whatever UIArrayRecycle.Search returns for
 * it. It shrinks while pressed once setPressScaling is called.
 */
package com.garraria.updater

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import com.garraria.AnimationUtils
import com.garraria.Logger
import com.garraria.recycle.UIArrayRecycle
import com.garraria.recycle.UIRequestRecycle

@SuppressLint("ResourceType")
abstract class BaseSimpleViewItem<T> : View, ListVisualizer.DataBinder<T>, ListVisualizer.ItemView<T>, ListVisualizer.Recyclable<T> {

//region Initialize

    constructor(context: Context) : super(context) {
        initialize(context)
    }

//endregion

//region Fields

    protected open fun initialize(context: Context) {
    }

//endregion

//region DataBinder

    internal var currentData: T? = null

    public val data : T
        get() {
            // Throws NullPointerException until a setter has stored a value, so read it only after
            // binding.
            return currentData!!
        }

    /**
     * The same as data, for callers that read it as getData().
     */
    @JvmName("getDataValue")
    fun getData(): T = data

    override fun setData(index: Int, data: T) {
        // Stored before the hook runs so the hook can read data; it stays stored even if the hook
        // throws.
        currentData = data
        try {
            setData(data)
        } catch (ex: Exception) {
            Logger.send("ErrorSetData", ex)
        }
    }

    protected abstract fun setData(data: T)

    /**
     * Stores the value without running the hook, so nothing on screen changes.
     */
    override fun actualizeData(data: T) {
        currentData = data
    }

    override fun changeData(data: T) {
        currentData = data
        setData(0, data)
    }


//endregion

//region Recyclable

    override fun onRecycle() {}
//endregion

//region Public Methods

    public fun applyChangedData() {
        UIArrayRecycle.Search(this)?.applyChangedData(data)
    }

    public fun updateCell() {
        UIArrayRecycle.Search(this)?.update(data)
    }


    public fun updateRequestRecycle() {
        UIArrayRecycle.Search(this)?.update(data)
        (UIArrayRecycle.Search(this) as? UIRequestRecycle)?.requestUpdate()
    }

    public fun setDataSilent(data: T) {
        currentData = data
    }

    private var pressScaling: AnimationUtils.PressScaleHelper? = null

    @JvmOverloads
    public fun setPressScaling(duration: Int = 150, scale: Float = 0.98f) {
        this.pressScaling = AnimationUtils.PressScaleHelper(duration, scale)
    }

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        pressScaling?.drawableStateChanged(this, isPressed)
    }
//endregion
}
