/*
 * Top-level helpers used across the app: null-checked block runners, JSON parsing into new
 * instances, URL coding, clipboard access, text line measuring, reflection wrappers that swallow
 * errors, error-catching runners, measure-spec math, IO-dispatched async wrappers around Request
 * and SettingHelper storage, and a list-picker dialog. Most of these functions keep nothing
 * between calls. The exceptions are AsyncPool, timeSource and the job that each debounce lambda
 * captures. Several property getters and receiver-first copies carry @JvmName so that their JVM
 * signatures differ from the functions they call.
 */
@file:JvmName("KotlinExtensionsKt")

package com.session.core.extensions

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.text.Html
import android.text.Layout
import android.text.Spanned
import android.text.StaticLayout
import android.view.View
import android.widget.TextView

import com.session.core.BaseApp
import com.session.core.dialog.DialogArrayList
import com.session.core.dialog.DialogWidth
import com.session.core.ui.DataItemStaticLayout
import com.session.core.utils.InvokeHelper
import com.session.core.utils.PickFileUtils
import com.session.core.utils.ViewHelper
import com.garraria.CharsStyler
import com.garraria.Logger
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.ShortcutBaseT
import com.garraria.ThreadTransanction
import com.garraria.parser.ParserUtils
import com.garraria.recycle.UIArrayRecycle
import com.garraria.setting.SettingHelper
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.JsonBuilder
import com.garraria.updater.ListVisualizer
import com.garraria.updater.Request

import java.io.Serializable
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date

import kotlin.coroutines.CoroutineContext
import kotlin.math.min

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Built once, when this file's class is first loaded, around the pool that
 * ThreadTransanction.threadPool() returns.
 */
val AsyncPool: BaseMyPool
        = BaseMyPool(ThreadTransanction.threadPool())

/**
 * The value is returned whether or not the block ran, so a call can sit inside an expression, for
 * example has(x) { ... } ?: fallback.
 */
fun <T> has(value: T?, block: (it: T) -> Unit) : T? {
    if (value != null) {
        block(value)
    }
    return value
}

fun <T> has(value: T?, block: (it: T) -> Unit, block2: () -> Unit) : T? {
    if (value != null) {
        block(value)
    }
    else {
        block2()
    }
    return value
}

/**
 * Unlike has, this returns what the chosen block produces, not the input value.
 */
fun <T> use(value: T?, hasBlock: (it: T) -> T, hasNotBlock: () -> T) : T {
    return if (value != null) {
        hasBlock(value)
    } else {
        hasNotBlock()
    }
}

fun <T> hasIt(value: T?, block: (T) -> Unit) : T? {
    if (value != null) {
        block(value)
    }
    return value
}

fun <T, D> notnull(value1: T?, value2: D?, block: (T, D) -> Unit) : Unit {
    if (value1 != null && value2 != null) {
        block(value1, value2)
    }
}

fun notnull(value1: Any?, block: () -> Unit) : Unit {
    if (value1 != null) {
        block()
    }
}

/**
 * Runs block only when all three values are non-null, like the two-value overloads.
 */
fun notnull(value1: Any?, value2: Any?, value3: Any?, block: () -> Unit) : Unit {
    if (value1 != null && value2 != null && value3 != null) {
        block()
    }
}

fun <T, D> notnull(value1: T?, value2: D?, block: (T, D) -> Unit, blockElse: () -> Unit) : Unit {
    if (value1 != null && value2 != null) {
        block(value1, value2)
    }
    else {
        blockElse()
    }
}

fun <T> hasnot(value: T?, block: () -> Unit) : T? {
    if (value == null) {
        block()
    }
    return value
}

/**
 * Uses Class.isInstance, so a subclass instance passes and is returned as T. Any other type yields
 * null rather than throwing.
 */
fun <T> Any.asInstance(cl : Class<T>) : T? {
    return if (!cl.isInstance(this)) {
        null
    } else {
        this as T
    }
}

fun colorWithAlpha(color: Int, alpha: Int): Int {
    // The given alpha always replaces the color's own alpha: 0x80FF0000 with 0xFF gives
    // 0xFFFF0000, and 0x80 gives 0x80FF0000 from 0xFFFF0000.
    return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color))
}

fun String.fromHtml(): Spanned {
    // FROM_HTML_MODE_LEGACY on API 24 and up keeps the spacing that the one-argument form gives on
    // older releases.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        Html.fromHtml(this, Html.FROM_HTML_MODE_LEGACY)
    } else {
        Html.fromHtml(this)
    }
}

fun CharSequence.withColor(color: Int): CharSequence {
    return CharsStyler.create().append(this, color).get()
}

/**
 * T needs a no-argument constructor for newInstance. A missing constructor, a parse exception or
 * ParseText returning false all give null. Only the exceptions print a stack trace.
 */
inline fun <reified T : Any> DataResultDynamic.parseJson() : T?{
    val json = this.toString()
    return try {
        val type = T::class.java
        val obj = type.newInstance()
        if (ParserUtils.JSONParser.ParseText(obj, json)) obj else null
    } catch (e: Throwable) {
        e.printStackTrace()
        null
    }
}

inline fun <reified T : Any> String.parseJson() : T?{
    val json = this
    return try {
        val type = T::class.java
        val obj = type.newInstance()
        if (ParserUtils.JSONParser.ParseText(obj, json)) obj else null
    } catch (e: Throwable) {
        e.printStackTrace()
        null
    }
}

inline fun <reified T : Any> parseJsonString(str: String) : T?{
    return try {
        val type = T::class.java
        val obj = type.newInstance()
        if (ParserUtils.JSONParser.ParseText(obj, str)) obj else null
    } catch (e: Throwable) {
        e.printStackTrace()
        null
    }
}

var timeSource: TimeSource = DefaultTimeSource

fun getCurrentTime() = System.currentTimeMillis()
/**
 * Read fresh on every access. The JvmName stops the getter from clashing with getCurrentTime() on
 * the JVM.
 */
val currentTime: Long @JvmName("currentTimeOf") get() = getCurrentTime()

fun Args(vararg args: Any): Array<Any> {
    return Request.Args(*args)
}

/**
 * Array<Any> and Array<Any?> erase to the same JVM type, so this overload needs its own JVM name.
 */
@JvmName("ArgsOrNull")
fun Args(vararg args: Any?): Array<Any?> = Request.Args(*args)

@Throws(UnsupportedEncodingException::class)
fun String.getDecoded(): String
{
    // Form decoding turns '+' into a space, so "a+b%26c" decodes to "a b&c".
    return URLDecoder.decode(this, "UTF-8")
}

fun String.getEncoded(): String
{
    // Form encoding turns a space into '+', so "a b&c" becomes "a+b%26c". The function never
    // throws, because UTF-8 is always supported.
    return URLEncoder.encode(this, "UTF-8")
}

fun json() = JsonBuilder.create()

// Each call cancels the pending one and runs f only after delayMs without a newer call
fun <T> debounce(delayMs: Long = 500L,
                 coroutineContext: CoroutineContext,
                 f: (T) -> Unit): (T) -> Unit {
    // Shared by every call of the returned lambda, so only the most recent call's job stays alive.
    var debounceJob: Job? = null
    return { param: T ->
        if (debounceJob != null)
        {
            debounceJob?.cancel()
        }
        // A new scope is built on the given context each time, so cancelling that context also
        // stops the pending call.
        debounceJob = CoroutineScope(coroutineContext).launch {
            delay(delayMs)
            f(param)
        }
    }
}

fun CharSequence.copyToClipboard(showToast: Boolean = false) {
    val clipboardManager = BaseApp.current.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    // The text serves as both the clip label and its content.
    clipboardManager.setPrimaryClip(ClipData.newPlainText(this.toString(), this.toString()))
    if (showToast) ShortcutBaseT.show(getStr("copy_to_clipboard"))
}

fun getTextFromClipboard(): CharSequence
{
    val clipboardManager = BaseApp.current.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
    // Gives "" when the service, the clip or the first item's text is missing. Otherwise the text
    // is trimmed of surrounding whitespace.
    return clipboardManager?.primaryClip?.getItemAt(0)?.text?.trim() ?: ""
}

fun Layout.getMaxLineWidth() : Float
{
    // A layout with zero lines gives 0f.
    return (0 until lineCount).asSequence()
        .map { this.getLineWidth(it) }
        .maxOrNull() ?: 0f
}

fun StaticLayout.getMaxLineWidth() : Float
{
    return (0 until lineCount).asSequence()
        .map { this.getLineWidth(it) }
        .maxOrNull() ?: 0f
}

fun TextView.getMaxLineWidth() : Int
{
    // Before the first layout pass the layout is null, and the result is 0.
    val layout = this.layout ?: return 0
    val lines = if (this.maxLines != -1 && this.maxLines < layout.lineCount)
        this.maxLines else layout.lineCount;
    return (0 until lines).asSequence()
        .map { layout.getLineWidth(it) }
        .maxOrNull()?.toInt() ?: 0
}
/**
 * The JvmName keeps this getter apart from the Layout.getMaxLineWidth extension, which has the
 * same JVM signature.
 */
val Layout.maxLineWidth: Float @JvmName("maxLineWidthOf") get() = getMaxLineWidth()
@JvmName("maxLineWidthOfView") fun getMaxLineWidth(view: TextView) = view.getMaxLineWidth()

fun Class<*>.getFieldValue(name: String): Any?
{
    return try {
        // Passing null to get reads a static field. A field that can't be found or read gives
        // null.
        InvokeHelper.createField(this, name)?.get(null)
    } catch (ignored: Throwable) { null }
}

fun Any.getFieldValue(name: String): Any?
{
    return try {
        InvokeHelper.createField(this.javaClass, name)?.get(this)
    } catch (ignored: Throwable) { null }
}

fun Any.invokeMethod(name: String, vararg args: Any?): Any?
{
    return try {
        InvokeHelper.invokeMethod(this.javaClass, this, name, *args)
    } catch (ignored: Throwable) { null }
}

fun Class<*>.invokeMethod(name: String, vararg args: Any?): Any?
{
    return try {
        InvokeHelper.invokeMethod(this, null, name, *args)
    } catch (ignored: Throwable) { null }
}

fun getFieldValue(className: String, name: String): Any?
{
    return try {
        InvokeHelper.createField(Class.forName(className), name)?.get(null)
    } catch (ignored: Throwable) { null }
}

fun setFieldValue(className: String, name: String, value: Any?)
{
    // Unlike the getters, a failed write prints its stack trace, but still doesn't throw.
    try {
        InvokeHelper.createField(Class.forName(className), name)?.set(null, value)
    } catch (ignored: Throwable) { ignored.printStackTrace() }
}

fun Any.setFieldValue(name: String, value: Any?)
{
    try {
        InvokeHelper.createField(this.javaClass, name)?.set(this, value)
    } catch (ignored: Throwable) { ignored.printStackTrace() }
}

fun Class<*>.setFieldValue(name: String, value: Any?)
{
    try {
        InvokeHelper.createField(this, name)?.set(null, value)
    } catch (ignored: Throwable) { ignored.printStackTrace() }
}

fun Any.log(segment: String)
{
    ThreadTransanction.AppLog.log(segment, this.toString())
}

fun Any.log()
{
    ThreadTransanction.AppLog.log(this.toString())
}

fun safetylog(table: String, callback: () -> Unit) {
    try {
        callback()
    }
    catch (ignored: Throwable) {
        // The Throwable goes to Logger under the given table name, and execution carries on after
        // the call.
        Logger.send(table, ignored);
    }
}

fun safetylog(table: String, segment: String, callback: () -> Unit) {
    try {
        callback()
    }
    catch (ignored: Throwable) {
        Logger.send(table, ignored, segment);
    }
}

fun safetylog(callback: () -> Unit) {
    try {
        callback()
    }
    catch (ignored: Throwable) {
        Logger.send("Error", ignored);
    }
}

fun safety(callback: () -> Unit) {
    try {
        callback()
    }
    catch (ignored: Throwable) {
        ignored.printStackTrace()
    }
}

fun safetynoprint(callback: () -> Unit) {
    try {
        callback()
    }
    catch (ignored: Throwable) {
    }
}

/**
 * A null result can't tell a thrown error apart from a callback that returned null.
 */
fun <T> safetyreturn(callback: () -> T): T? {
    return try {
        callback()
    } catch (ignored: Throwable) { null }
}

fun <T> threadLocalLazy(provider: () -> T): ThreadLocalLazy<T>
{
    return ThreadLocalLazy(provider)
}

fun getMeasureSpec(size: Int) : Int
{
    // The size is always wrapped in EXACTLY mode. getMeasureSize(getMeasureSpec(100)) gives back
    // 100.
    return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
}

fun getMeasureSize(size: Int) : Int
{
    // Strips the mode bits and returns only the size part of a spec.
    return View.MeasureSpec.getSize(size);
}

/**
 * These JvmNames keep the Int extensions and getters apart from the top-level functions, which
 * take the same single Int.
 */
@JvmName("measureSpecOf") fun Int.getMeasureSpec() = getMeasureSpec(this)
val Int.measureSpec @JvmName("measureSpecOfThis") get() = getMeasureSpec(this)
@JvmName("measureSizeOf") fun Int.getMeasureSize() = getMeasureSize(this)
val Int.measureSize @JvmName("measureSizeOfThis") get() = getMeasureSize(this)

fun SimpleDateFormat.formatOrNull(date: Date): String?
{
    return try {
        this.format(date)
    } catch (ignored: Throwable) {null}
}

fun getRandomInt() : Int
{
    // Math.random() lies in [0, 1), so the result runs from 0 up to Int.MAX_VALUE - 1 and is never
    // negative.
    return (Math.random() * Int.MAX_VALUE).toInt()
}
val randomInt: Int @JvmName("randomIntOf") get() = getRandomInt()

fun Class<*>.fastSimpleName(): String {
    var realName = this.name
    // Keeps everything after the last dot. "com.a.Outer$Inner" gives "Outer$Inner", where
    // simpleName would give "Inner". A name with no dot, or with a dot only at index 0, is
    // returned whole.
    return if (realName.lastIndexOf(".") > 0) realName.substring(realName.lastIndexOf(".") + 1) else realName;
}

fun toast(string: Any?) {
    ShortcutBaseT.show(string?.toString())
}

fun hideProgress(closeNow: Boolean = false)
{
    if (closeNow) PickFileUtils.closeProgressNow()
    else PickFileUtils.closeProgress()
}

fun showProgress() {
    // Does nothing when there is no current activity to attach the progress to.
    PickFileUtils.createProgress(BaseApp.currentActivity ?: return)
}

fun <T: Serializable> Request<T>.getCacheDataAsync(vararg args: Any): Deferred<T?>
{
    // Runs on the IO dispatcher in GlobalScope, so it is tied to no lifecycle. An exception is
    // held in the Deferred and rethrown by await.
    return GlobalScope.async(Dispatchers.IO) {
        getCacheData(*args)
    }
}

fun <T: Serializable> Request<T>.sendAsync(vararg args: Any): Deferred<Request.Response<T>>
{
    return GlobalScope.async(Dispatchers.IO) {
        SendInline(*args)
    }
}

fun <T: Serializable> SettingHelper.Storage<T>.getAsync(): Deferred<T?>
{
    return GlobalScope.async(Dispatchers.IO) {
        get()
    }
}
/**
 * The JvmName avoids a clash between this getter and getAsync(), which has the same JVM signature.
 */
val <T: Serializable> SettingHelper.Storage<T>.async: Deferred<T?> @JvmName("asyncOf") get() = getAsync()

fun <D> ListVisualizer.ListItemView<D>.performAction(action: String): Boolean
{
    // Only an item that is also a View can reach a UIArrayRecycle. Other items, or a view with no
    // UIArrayRecycle found, return false.
    val view = this as? View ?: return false
    return ViewHelper.SearchParent(UIArrayRecycle::class.java, view)
        ?.performAction(view, action) ?: false
}

fun <D> ListVisualizer.ListItemView<D>.performAction(action: String, position: Int, extra: Any): Boolean
{
    val view = this as? View ?: return false
    return ViewHelper.SearchParent(UIArrayRecycle::class.java, view)
        ?.performAction(view, action, position, extra) ?: false
}

fun <D> ListVisualizer.ListItemView<D>.performAction(action: String, extra: Any): Boolean
{
    val view = this as? View ?: return false
    return ViewHelper.SearchParent(UIArrayRecycle::class.java, view)
        ?.performAction(view, action, 0, extra) ?: false
}

fun List<CharSequence>.showSelector(context: Context, header: String?, filtered: Boolean = false, dialogSize: DialogWidth? = null, block: (Int)->Unit) {
    val list = this
    val parent = DialogArrayList(context)
    parent.setTitle(header)
    // An explicit size wins. Otherwise a header under 20 chars (a null header counts as 0) with
    // every item under 20 chars picks Small, for example "Pick" with ["Yes", "No"], and anything
    // longer picks Medium.
    if (dialogSize != null) parent.setWidthStyle(dialogSize)
    else if ((header?.length ?: 0) < 20) {
        if (list.find { it.length >= 20 } == null) parent.setWidthStyle(DialogWidth.Small)
        else parent.setWidthStyle(DialogWidth.Medium)
    } else parent.setWidthStyle(DialogWidth.Medium)
    // The width style has to be set before this line, because each item's layout is measured
    // against dialogWidth minus the padding on both sides.
    val width = parent.dialogWidth
    val padding = RealSizes.d16
    var count = 0
    val items = ArrayList<DataItemStaticLayout>(list.size)
    list.forEachIndexed { index, it ->
        val layout = Paints.GetSL(it, width - padding - padding, Layout.Alignment.ALIGN_CENTER, "OpenSans-Regular.ttf", 16, Color.BLACK)
        items.add(DataItemStaticLayout(layout, padding, isLast = index == list.size - 1).apply {
            // Adds up the item heights so the list height can be capped at RealSizes.d400.
            count += calcHeight()
        })
    }
    // A tap sends the item's index to block and then hides the dialog.
    parent.setOnItemClick { _, i, _ ->
        block(i)
        parent.hide()
    }
    if (filtered) parent.setDataFiltered(items, min(RealSizes.d400, count))
    else parent.setData(items, min(RealSizes.d400, count))
    parent.show()
}

// The same functions in the form that some callers write: the receiver as first argument.
@JvmName("copyToClipboardOf") fun copyToClipboard(text: CharSequence, showToast: Boolean = false) = text.copyToClipboard(showToast)
@JvmName("sendAsyncOf") fun <T: Serializable> sendAsync(request: Request<T>, vararg args: Any) = request.sendAsync(*args)
@JvmName("getAsyncOf") fun <T: Serializable> getAsync(storage: SettingHelper.Storage<T>) = storage.getAsync()
@JvmName("showSelectorOf") fun showSelector(list: List<CharSequence>, context: Context, header: String?, filtered: Boolean = false, dialogSize: DialogWidth? = null, block: (Int)->Unit) =
    list.showSelector(context, header, filtered, dialogSize, block)
/**
 * The two performActionOf overloads take different parameter counts, so sharing a JVM name is
 * allowed.
 */
@JvmName("performActionOf") fun <D> performAction(item: ListVisualizer.ListItemView<D>, action: String) = item.performAction(action)
@JvmName("performActionOf") fun <D> performAction(item: ListVisualizer.ListItemView<D>, action: String, extra: Any) = item.performAction(action, extra)
/**
 * The JvmName avoids a clash with the two-Int top-level colorWithAlpha.
 */
@JvmName("colorWithAlphaOf") fun Int.colorWithAlpha(alpha: Int) = colorWithAlpha(this, alpha)
