/*
 * Base for a RelativeLayout list cell bound to one value of type T. setData stores the value in
 * currentData, then runs the subclass hook and logs its exceptions. Three child views are built
 * only when first requested: an image on the left, a right-aligned value text, and a title text
 * laid out by id between them. Pushing data back through UIArrayRecycle.Search needs a bound
 * value, because data throws while currentData is null.
 */
package com.garraria.updater

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.widget.RelativeLayout
import android.widget.TextView
import com.garraria.AnimationUtils
import com.garraria.Logger
import com.garraria.RealSizes
import com.garraria.recycle.UIArrayRecycle
import com.garraria.recycle.UIRequestRecycle
import com.garraria.shorts.LPR
import com.garraria.ui.ImageLayout

@SuppressLint("ResourceType")
abstract class BaseViewItem<T> : RelativeLayout, ListVisualizer.DataBinder<T>, ListVisualizer.ItemView<T>, ListVisualizer.Recyclable<T> {

//region Initialize

    constructor(context: Context) : super(context) {
        // A ViewGroup skips onDraw by default, so clearing willNotDraw lets subclasses draw; it is
        // cleared before initialize runs.
        setWillNotDraw(false)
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
            // Throws NullPointerException until a value has been stored.
            return currentData!!
        }

    /**
     * The same as data, for callers that read it as getData().
     */
    @JvmName("getDataValue")
    fun getData(): T = data

    override fun setData(index: Int, data: T) {
        // The index is ignored. The value is stored before the hook runs so the hook can read
        // data, and it stays stored if the hook throws.
        currentData = data
        try {
            setData(data)
        } catch (ex: Exception) {
            Logger.send("ErrorSetData", ex)
        }
    }

    protected abstract fun setData(data: T)

    override fun actualizeData(data: T) {
        currentData = data
    }

    override fun changeData(data: T) {
        currentData = data
        setData(0, data)
    }

    /**
     * Returns null instead of throwing when nothing is bound yet.
     */
    public val currentDataRaw: T?
        get() = currentData


//endregion

//region Recyclable

    override fun onRecycle() {}
//endregion

//region Actual Methods

    internal var _image: ImageLayout? = null


    // 482 is the image view id, 483 the value text view id; the title text view is placed between them
    open fun getImageViewDemo(): ImageLayout {
        // Created and added only on first access; later calls return the same instance, so its
        // layout params are applied once.
        if (_image == null) {
            _image = ImageLayout(context)
            _image!!.id = 482
            _image!!.isOpaque = false
            _image!!.is_clear_on_detach = false
            this.addView(_image, LPR.create (RealSizes.d60, RealSizes.d60).centerV().margins(RealSizes.d16, 0, 0, 0).get())
        }
        return _image!!
    }

    val imageViewDemo: ImageLayout
        /**
         * JvmName keeps this getter from clashing on the JVM with the getImageViewDemo function,
         * and reading through that function lets subclass overrides apply.
         */
        @JvmName("imageViewDemo") get() = getImageViewDemo()


    internal var _textView: TextView? = null
    internal var _textViewValue: TextView? = null


    fun getTextViewDemo(): TextView {
        if (_textView == null) {
            _textView = TextView(context)
            this.addView(_textView, LPR.createMW().rightOf(482).leftOf(483).margins(RealSizes.d16, RealSizes.d10,RealSizes.d16, RealSizes.d10).centerV().get())
        }
        return _textView!!
    }

    val textViewDemo: TextView
        @JvmName("textViewDemo") get() = getTextViewDemo()

    fun getTextViewValueDemo(): TextView {
        if (_textViewValue == null) {
            _textViewValue = TextView(context)
            // Right gravity plus right alignment in the parent keeps the value text against the
            // cell's right margin.
            _textViewValue!!.gravity = Gravity.RIGHT
            _textViewValue!!.id = 483
            this.addView(_textViewValue, LPR.createWrap().right().margins(0,0,RealSizes.d16,0).centerV().get())
        }
        return _textViewValue!!
    }

    val textViewValueDemo: TextView
        @JvmName("textViewValueDemo") get() = getTextViewValueDemo()




//endregion

//region Public Methods

    public fun applyChangedData() {
        UIArrayRecycle.Search(this)?.applyChangedData(data)
    }

    public fun updateCell() {
        UIArrayRecycle.Search(this)?.update(data)
    }


    public fun updateRequestRecycle() {
        // Search runs twice. update happens for any result, while requestUpdate runs only when the
        // result is a UIRequestRecycle.
        UIArrayRecycle.Search(this)?.update(data)
        (UIArrayRecycle.Search(this) as? UIRequestRecycle)?.requestUpdate()
    }

    public fun setDataSilent(data: T) {
        currentData = data
    }
//endregion

    private var pressScaling: AnimationUtils.PressScaleHelper? = null

    @JvmOverloads
    public fun setPressScaling(duration: Int = 150, scale: Float = 0.98f) {
        this.pressScaling = AnimationUtils.PressScaleHelper(duration, scale)
    }

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        // Runs after super so isPressed is current, and does nothing until setPressScaling has
        // created the helper.
        pressScaling?.drawableStateChanged(this, isPressed)
    }
}
