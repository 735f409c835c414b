/*
 * Extension helpers for Android views: wrappers that skip or replace properties missing on older
 * API levels, visibility and child shortcuts, link styling for text views, and click wiring.
 * Handlers passed to click run inside a try block, where a ClickException ends the handler quietly
 * and any other Exception is logged. setAlphaSafety and restoreAlpha share one file-level saved
 * alpha, so each set needs its restore before the next set, or the earlier saved value is lost.
 * The LinearGradient setters write the named fields by reflection and only print the stack trace
 * on failure.
 */
package com.session.core.extensions

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Looper
import android.text.Editable
import android.text.InputType
import android.text.Spanned
import android.text.StaticLayout
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.ViewCompat

import com.session.core.ui.shell.nav.UIBaseNavShell
import com.session.core.utils.InvokeHelper
import com.session.core.utils.MyLinkify
import com.session.core.utils.OnDelayedClick
import com.session.core.utils.ViewHelper
import com.garraria.Logger
import com.garraria.RealSizes
import com.garraria.ScreenUtils
import com.garraria.strings.ColoredUrlSpan
import kotlin.math.abs

/**
 * Reads false below Lollipop, where clipToOutline does not exist.
 */
inline val View.clipToOutlineSafe: Boolean
    get() = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) clipToOutline else false

/**
 * Saves the current paint alpha in the shared slot before applying index, for restoreAlpha to put
 * back.
 */
fun StaticLayoutWrapper.setAlphaSafety(index:Int){
    _setAlphaSafety = staticLayout.paint.alpha
    staticLayout.paint.alpha = index
}

fun StaticLayoutWrapper.restoreAlpha(){
    staticLayout.paint.alpha = _setAlphaSafety
}

/**
 * Uses the same saved slot as the StaticLayoutWrapper version, so mixing the two between set and
 * restore overwrites the saved alpha.
 */
fun StaticLayout.setAlphaSafety(index:Int){
    _setAlphaSafety = paint.alpha
    paint.alpha = index
}

fun StaticLayout.restoreAlpha(){
    paint.alpha = _setAlphaSafety
}

// Alpha saved by the last setAlphaSafety call, put back by restoreAlpha
private var _setAlphaSafety: Int = 0

inline fun View.setClipToOutlineSafe(value:Boolean){
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) clipToOutline = value
}

inline fun View.isAttachedToWindowSafe():Boolean{
  return  ViewCompat.isAttachedToWindow(this)
}

inline  fun View.elevationSafe(value:Float){
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) elevation = value
}

inline fun LinearGradient.setX0Hack(value: Float) {
    try {
        // If the field lookup gives null, nothing is set; any Throwable is printed and swallowed.
        InvokeHelper.createField(this.javaClass, "mX0")?.set(this, value)
    }catch (e: Throwable){
        e.printStackTrace()
    }
}

inline fun LinearGradient.setX1Hack(value: Float) {
    try {
        InvokeHelper.createField(this.javaClass, "mX1")?.set(this, value)
    }catch (e: Throwable){
        e.printStackTrace()
    }
}

inline fun LinearGradient.setY0Hack(value: Float) {
    try {
        InvokeHelper.createField(this.javaClass, "mY0")?.set(this, value)
    }catch (e: Throwable){
        e.printStackTrace()
    }
}

inline fun LinearGradient.setY1Hack(value: Float) {
    try {
        InvokeHelper.createField(this.javaClass, "mY1")?.set(this, value)
    }catch (e: Throwable){
        e.printStackTrace()
    }
}

inline fun View.setBackgroundSafe(value:Drawable?){
    // Below Jelly Bean, setBackgroundDrawable does the same job.
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) background = value else setBackgroundDrawable(value)
}

inline fun View.setBackgroundResourceSafe(value:Int){
    // The themed getDrawable overload needs Lollipop; older levels use the deprecated call without
    // a theme.
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        setBackgroundSafe(resources.getDrawable(value, context.theme))
    }else
        @Suppress("DEPRECATION")
        setBackgroundSafe(resources.getDrawable(value))
}


/**
 * Returns 0 below Lollipop, where views have no elevation.
 */
fun View.elevationSafe() = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) elevation else .0f



inline fun TextView.addTextWatcher(crossinline lambda:(Editable) -> Unit){
    addTextChangedListener(object : TextWatcher{
        // Only afterTextChanged reaches the lambda; the other two callbacks do nothing.
        override fun afterTextChanged(e: Editable) = lambda(e)
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
    })
}


fun EditText.setAutoFillOff(){
    // Replaces the whole inputType, so flags set earlier, such as multiline or password, are
    // dropped.
    inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_FILTER
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_NO
  }
}


/**
 * The result is null when the parent search finds no UIBaseNavShell.
 */
fun View.shell(): UIBaseNavShell? = ViewHelper.SearchParent(UIBaseNavShell::class.java, this)

inline fun View.setPaddings(value:Int){
    setPadding(value,value,value,value)
}


inline fun TextView.addLinks(color:Int?= null){
    // Without a given color, the link color depends on whether isDarkColor calls the paint color
    // dark: rgb(97,59,254) for dark text, white otherwise.
    val textColor = color ?: if(isDarkColor(this.paint.color)) Color.rgb(97,59,254) else Color.WHITE
    setLinkTextColor(textColor)
    MyLinkify.addLinks(this, textColor, 63)
}

inline fun TextView.addLinksMovementMethod(){
    MyLinkify.addLinkMovementMethod(this)
}

inline fun TextView.addLinksWatcher(){
    this.addTextWatcher {
        // Old link spans are removed on every edit before links are found again, so spans follow
        // the current text instead of piling up.
        MyLinkify.removeLinks(it)
        val list =  MyLinkify.findLinks(it, 63)
        // Picked again on each edit from the current paint color, with no override, unlike
        // addLinks.
        val textColor =  if(isDarkColor(this.paint.color)) Color.rgb(97,59,254) else Color.WHITE
        list.forEach { spec ->
            val span = ColoredUrlSpan(spec.url, textColor)
            // Exclusive bounds keep text typed at either edge of a link outside the span.
            it.setSpan(span, spec.start, spec.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }
}

fun ViewGroup.getLastChild():View?{
    return if(this.childCount > 0)
        this.getChildAt(this.childCount-1)
    else
        null
}

fun ViewGroup.getFirsiChild():View?{
    return if(this.childCount > 0)
        this.getChildAt(0)
    else
        null
}

@SuppressLint("ClickableViewAccessibility")
inline fun View.clickPointValidator(){
    // Captured by the listener, these keep the last ACTION_DOWN position between events.
    var x:Float = 0f
    var y:Float = 0f
    val touchLimit = RealSizes.f10 //min size of touch
    this.setOnTouchListener { v, event ->
        var handled = false
        if(event.action == MotionEvent.ACTION_DOWN) {
            x = event.x
            y = event.y
        }else
            if(event.action == MotionEvent.ACTION_UP && (abs(event.x-x) > touchLimit || abs(event.y-y) > touchLimit))
                handled = true
        handled
    }
}

inline fun View.click(crossinline block: ViewClickObject.() -> Unit){
    setOnClickListener {
        try {
            block(ViewClickObject(this@click))
        }catch (e: Exception){
            // Errors that are not Exceptions are not caught here and still propagate.
            if(e !is ClickException)
                Logger.send("ErrorClick", e)
        }
    }
}

inline fun View.clickBlock(crossinline block: View.() -> Unit){
    setOnClickListener(object : OnDelayedClick(){
        override fun onDelayClick() = block(this@clickBlock)
    })
}

inline fun isMainThread(): Boolean {
    // A thread without a looper gets null from myLooper, so the result is false.
    return Looper.getMainLooper() == Looper.myLooper()
}

inline fun View.visible() {
    visibility = View.VISIBLE
}

inline fun View.invisible() {
    visibility = View.INVISIBLE
}

inline fun View.gone() {
    visibility = View.GONE
}

inline fun View.postMainThread(crossinline callback: () -> Unit) {
      // The callback runs at once only on the main thread; elsewhere it is queued with View.post
      // and runs later.
      if (isMainThread())
          callback()
    else
        post {
            callback()
        }
}


/**
 * The ScreenUtils value is truncated to Int.
 */
inline val displayHeight: Int get() = ScreenUtils.getH().toInt()

inline val displayWidth: Int get() = ScreenUtils.getW().toInt()

/**
 * JvmName gives Java callers fixed method names for these properties.
 */
@JvmName("displayWidthOf") fun getDisplayWidth() = displayWidth
@JvmName("displayHeightOf") fun getDisplayHeight() = displayHeight


fun View.removeFromParent(){
    // Does nothing when the parent is absent or is not a ViewGroup.
    val group = this.parent as? ViewGroup
    group?.removeView(this)
}

inline fun ViewGroup.getChildAtOrNull(index:Int):View?{
    return try {
        // Any Throwable from getChildAt becomes null.
        getChildAt(index)
    }catch (e:Throwable){
        null
    }
}

inline val ViewGroup.children: List<View> get(){
   // Builds a new list on each access, so children added or removed later do not show in a list
   // already taken.
   return (0 until childCount).map {
        getChildAt(it)
    }
}
@JvmName("childrenOf") fun ViewGroup.getChildren() = children
@JvmName("childrenOfGroup") fun getChildren(group: ViewGroup) = group.children

// The same functions in the form that some callers write: the receiver as first argument.
@JvmName("visibleOf") fun visible(view: View) = view.visible()
@JvmName("invisibleOf") fun invisible(view: View) = view.invisible()
@JvmName("goneOf") fun gone(view: View) = view.gone()
@JvmName("clickOf") inline fun click(view: View, crossinline block: ViewClickObject.() -> Unit) = view.click(block)
@JvmName("setBackgroundSafeOf") fun setBackgroundSafe(view: View, value: Drawable?) = view.setBackgroundSafe(value)
@JvmName("setClipToOutlineSafeOf") fun setClipToOutlineSafe(view: View, value: Boolean) = view.setClipToOutlineSafe(value)
