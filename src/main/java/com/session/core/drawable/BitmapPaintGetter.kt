/*
 * Supplies bitmaps to view drawing code, loading each image at most once per source key and
 * keeping the result until the source changes. A BitmapPaintGetter holds the current key and a
 * getter function. The getter either returns a bitmap at once or returns null and later passes the
 * bitmap to a callback. Drawing code calls getBitmap or draw on each frame: the first call starts
 * the load, and a late result is kept only if the key is still current, after which the parent
 * view is invalidated so it draws again. A shared repeating task sweeps all instances, dropping
 * cached bitmaps of views that are off screen and removing instances whose view is gone. The
 * top-level factories build getter functions for the various kinds of source.
 */
package com.session.core.drawable

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import android.text.StaticLayout
import android.view.View
import com.session.core.activity.BaseActivity
import com.session.core.ui.UIShell
import com.session.core.utils.BitmapHelper
import com.session.core.utils.ResourceHelper
import com.session.core.utils.ViewHelper
import com.garraria.ArgumentHasher
import com.garraria.RepeatingTask
import com.garraria.image.ImageLoader
import com.garraria.image.createImageUrl
import java.lang.ref.SoftReference
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.min
import android.Manifest
import android.content.ContentUris
import android.database.Cursor
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.provider.ContactsContract
import android.text.Layout
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.session.core.api.requestProfile
import com.session.core.extensions.getMaxLineWidth
import com.session.core.interfaces.IZxingHelper
import com.session.core.utils.CropType
import com.session.core.utils.PermissionHelper
import com.session.core.utils.drawBitmapConveniently
import com.session.core.utils.glide.ResourceResult
import com.garraria.AppHolder
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.ThreadHelper
import com.garraria.blur.BitmapBlur
import com.garraria.image.BitmapProvider
import com.garraria.image.FakeImage
import net.iharder.Base64
import com.garraria.modules.Helpers
import java.util.UUID
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Every instance adds itself to the companion's allGetters list when constructed, so the sweeper
 * can find it.
 */
class BitmapPaintGetter(view: View? = null) {
    /**
     * Key of the current source, set by setImage and cleared by reset; pending loads compare
     * against it to discard results for a source that has been replaced.
     */
    internal var lastKey: String? = null
    /**
     * Held weakly so the view is not kept alive; once the reference is cleared, the sweeper drops
     * this instance.
     */
    internal var parent = view?.let { WeakReference(it) }
    /**
     * Takes a completion callback and returns a bitmap if one is ready now; otherwise it returns
     * null and delivers the bitmap, or null, through the callback later.
     */
    private var getter: (((Bitmap?) -> Unit) -> Bitmap?)? = null
    /**
     * Set by setBlurMaxSide on the source getter to point at the blur getter, so source loads
     * redraw the blur view and source resets clear the blur.
     */
    private var handler: BitmapPaintGetter? = null
    val key get() = lastKey
    /**
     * Key the cached bitmap was loaded for; it can differ from lastKey while a new source loads
     * and the old bitmap is kept because removeImageAfterChangeSrc is false.
     */
    internal var cacheKey: String? = null
    var onBitmapSet: ((Bitmap?) -> Unit)? = null;
    private var cacheField: Bitmap? = null
    /**
     * Only one of cacheField and cacheWeak is used, chosen by useSoftReference; a reclaimed soft
     * reference reads as null, which getBitmap treats as a miss and reloads.
     */
    private var cacheWeak: SoftReference<Bitmap?>? = null
    /**
     * When true, getBitmap neither reads nor writes ImageLoader's memory cache under lastKey, and
     * the getter function does its own cache lookups.
     */
    internal var customMemoryCache = false
    private fun invalidateParent() {
        parent?.get()?.invalidate()
    }

    /**
     * Called from the source getter's reset: clears this getter's bitmap if allowed and releases
     * the in-flight flag, so the next draw starts a new load.
     */
    private fun resetFromParent() {
        if (removeImageAfterChangeSrc) {
            startAnimation = 0
            setCache(null)
            cacheKey = null
        }
        atomic.set(false)
    }

    internal fun getCache() = if (useSoftReference) cacheWeak?.get() else cacheField

    /**
     * onBitmapSet is told about every change, including clearing to null by reset or by the
     * sweeper.
     */
    internal fun setCache(bitmap: Bitmap?) {
        if (useSoftReference)
            cacheWeak = if (bitmap != null) SoftReference(bitmap) else null
        else
            cacheField = bitmap
        onBitmapSet?.invoke(bitmap)
    }

    /**
     * With parent cleared, the sweeper removes this instance on a later pass.
     */
    fun destroy() {
        reset()
        parent = null
    }

    private var duration: Int? = null
    internal var startAnimation = 0L
    /**
     * Linear fade from the moment the bitmap arrived; for example, with a duration of 250 ms, 100
     * ms elapsed and maxAlpha 255 this gives 100*255/250 = 102; a startAnimation of 0 counts as
     * long past, giving full alpha.
     */
    fun getAnimationAlpha(maxAlpha: Int = 255): Int {
        duration?.let { dur ->
            val ct = System.currentTimeMillis()
            if (ct - startAnimation < dur)
                return min(((ct - startAnimation) * maxAlpha / dur).toInt(), maxAlpha)
        }
        return maxAlpha
    }

    /**
     * True while a load is in flight, so the getter runs once per key; it is cleared when the
     * current key's result arrives, on a synchronous hit, or by reset.
     */
    internal val atomic = AtomicBoolean(false)
    val bitmap @JvmName("bitmap") get() = getBitmap()
    val cacheBitmap @JvmName("cacheBitmap") get() = getCacheBitmap()
    /**
     * Returns the cached bitmap; if there is none, or it belongs to another key, it starts one
     * load: the memory cache first, then the getter. Until the load finishes it returns the old
     * bitmap or null.
     */
    fun getBitmap(): Bitmap? {
        var res: Bitmap? = getCacheBitmap()
        if ((res == null || cacheKey != lastKey) && getter != null) {
            if (atomic.compareAndSet(false, true)) {
                // Captured so the callback can tell whether the source changed while loading.
                val startKey = lastKey
                val keyCopy = startKey ?: ""
                val startTime = System.currentTimeMillis()
                // Called by the getter once a bitmap has been loaded asynchronously
                fun onNotNull(value: Bitmap?) {
                    val loaded = if (value != null && !value.isRecycled) value else null
                    // Results for a replaced key are dropped; reset has already cleared atomic for
                    // the new key.
                    if (startKey == lastKey) {
                        atomic.set(false)
                        parent?.get()?.let { parent ->
                            loaded?.let {
                                // If a bitmap was already shown, the fade time is kept; a load
                                // under 50 ms with the threshold on sets 0 so no fade shows (for
                                // example, 30 ms gives 0); otherwise the fade starts now.
                                startAnimation = if (getCache() != null) startAnimation else if (hasAnimationThreshold && System.currentTimeMillis() - startTime <= 50) 0 else System.currentTimeMillis()
                                setCache(it)
                                cacheKey = startKey
                                if (!customMemoryCache)
                                    ImageLoader.addBitmapToMemoryCache(keyCopy, it)
                                parent.invalidate()
                            } ?: run {
                                // On failure a redraw happens only if needTryRequest allows it;
                                // since atomic was cleared, that redraw calls the getter again.
                                if (needTryRequest?.invoke() == true) parent.invalidate()
                            }
                        }
                        // Lets a blur getter built on this one redraw and pick up the new source.
                        if (loaded != null) handler?.invalidateParent()
                    }
                }
                val fromMemory = if (!customMemoryCache) ImageLoader.getBitmapFromMemCache(keyCopy) else null
                // The getter may return a bitmap right away or deliver it later through onNotNull.
                val bitmap = fromMemory ?: getter?.invoke { onNotNull(it) }
                // A synchronous result is stored at once; startAnimation is not touched here, so
                // after a reset it is 0 and the image shows without fading.
                if (bitmap != null && !bitmap.isRecycled) {
                    setCache(bitmap)
                    cacheKey = keyCopy
                    handler?.invalidateParent()
                    atomic.set(false)
                    res = bitmap
                }
            }
        }
        // Keeps invalidating the view while the fade runs, so frames repeat until the alpha
        // reaches full.
        if (res != null) {
            duration?.let { dur ->
                if (System.currentTimeMillis() - startAnimation < dur)
                    parent?.get()?.invalidate()
            }
        }
        return res
    }

    var lastSlscale = 0.6f
    /**
     * Only a new key resets the state and installs a new getter; the same key keeps the cache and
     * any pending load. creator runs after reset with this as receiver, so it sees the new
     * lastKey.
     */
    fun setImage(key: String, customMemoryCache: Boolean = false, needTryRequest: (() -> Boolean)? = null, hasAnimationThreshold: Boolean = true, creator: BitmapPaintGetter.() -> ((Bitmap?) -> Unit) -> Bitmap?): BitmapPaintGetter {
        if (lastKey != key) {
            reset()
            lastKey = key
            this.customMemoryCache = customMemoryCache
            getter = creator()
        }
        this.hasAnimationThreshold = hasAnimationThreshold
        this.needTryRequest = needTryRequest
        // Invalidates only a view that is not already marked dirty.
        if (parent?.get()?.isDirty == false)
            parent?.get()?.invalidate()
        return this
    }

    internal var hasAnimationThreshold = true
    internal var needTryRequest: (() -> Boolean)? = null
    /**
     * A recycled bitmap is dropped here so it is never returned for drawing.
     */
    fun getCacheBitmap(): Bitmap? {
        getCache()?.let {
            if (it.isRecycled)
                setCache(null)
        }
        return getCache()
    }

    /**
     * When false, reset keeps the old bitmap and cacheKey, so it stays on screen until the new
     * source loads.
     */
    private var removeImageAfterChangeSrc = true
    fun setRemoveImageAfterChangeSrc(value: Boolean): BitmapPaintGetter {
        removeImageAfterChangeSrc = value
        return this
    }

    /**
     * Also clears a linked blur getter through handler, because its result came from this source.
     */
    fun reset() {
        if (removeImageAfterChangeSrc) {
            startAnimation = 0
            setCache(null)
            cacheKey = null
        }
        lastKey = null
        getter = null
        handler?.resetFromParent()
        atomic.set(false)
    }

    fun setBase64(text: String) =
            setImage(text, false, null, true) { createBase64(text) }

    fun setNoAnimation(): BitmapPaintGetter {
        duration = null
        return this
    }

    fun setAnimation(duration: Int = DefaultAnimationTime): BitmapPaintGetter {
        this.duration = duration
        return this
    }

    /**
     * customMemoryCache is true because loadByUrl checks ImageLoader's cache itself under its own
     * key.
     */
    fun setUrl(source: String, svgScale: Double = 2.0, svgColor: Int? = null) =
            setImage(source, true, null, true) { createUrlGetter(source, svgScale, svgColor) }

    /**
     * Every parameter is part of the key, so changing any of them regenerates the code image.
     */
    fun setQr(text: String, size: Int = 300, colorAccent: Int = Color.BLACK, colorBackground: Int = Color.WHITE, border: Int = 1) =
            setImage("qr $text $size $colorAccent $colorBackground $border", false, null, true) { createQr(text, size, colorAccent, colorBackground, border) }

    fun setBitmap(bitmap: Bitmap) {
        // The getter returns the bitmap synchronously, so the first getBitmap call stores it.
        setImage("bitmap_" + bitmap.hashCode(), true, null, true) { { bitmap } }
    }

    fun setBitmapFinder(subkey: String): BitmapPaintGetter {
        val key = "bitmapfinder_$subkey"
        return setImage(key, false, null, true) { createBitmapFinder(key, this) }
    }

    fun setPlaceholder(name: String): BitmapPaintGetter {
        val placeholder = BitmapHelper.getPlaceholder(name)
        return setImage(placeholder, false, null, true) { createUrlGetter(placeholder) }
    }

    fun setResource(source: String, svgScale: Double, svgColor: Int?): BitmapPaintGetter = setImage(ResourceHelper.getBitmapKey(source, svgScale, svgColor), true, null, true) { createResourceGetter(source, svgScale, svgColor) }

    fun setResource(source: String, svgScale: Float = 2.0f, svgColor: Int? = null): BitmapPaintGetter = setResource(source, svgScale.toDouble(), svgColor)

    fun setResource(source: String, svgScale: Int, svgColor: Int? = null): BitmapPaintGetter = setResource(source, svgScale.toDouble(), svgColor)

    fun setContactId(idInDevice: String, name: String?, surname: String? = null) = setImage("contact_$idInDevice $name $surname", false, null, true) { createContactImage(idInDevice, name, surname) }

    fun setUserPhoto(source: String?, name: String?, surname: String? = null) = setImage("user $source $name $surname", true, null, true) { createUserPhotoGetter(source, name, surname) }

    fun setStaticLayout(source: StaticLayout, scale: Float = .7f): BitmapPaintGetter {
        // Same key format as StaticLayout.createBitmap, so the memory-cache lookup in getBitmap
        // finds bitmaps made earlier.
        val key = "staticlayout_${ArgumentHasher.Get(source.text, source.paint.color)}_$scale"
        lastSlscale = scale
        return setImage(key, false, null, true) { createStaticLayoutGetter(source, scale) }
    }

    fun setUrlsPair(source: String, orSource: String): BitmapPaintGetter {
        val key = "pair $source $orSource"
        // After a failure, retries happen only while at least one of the two URLs is not marked as
        // not found.
        return setImage(key, true, { !ImageLoader.isNotFound(source) || !ImageLoader.isNotFound(orSource) }, true) { createUrlGetter2(source, orSource) }
    }

    /**
     * The resized-image URL serves as both key and load source.
     */
    fun setUrlResized(url: String, maxWidth: Int, maxHeight: Int, crop: Boolean) = createImageUrl(url, maxWidth, maxHeight, crop).let { key -> setImage(key, true, null, true) { createUrlGetter(key) } }

    fun setBlurMaxSide(
            otherGetter: BitmapPaintGetter,
            radius: Int = 5,
            maxSide: Int = 250
    ): BitmapPaintGetter {
        // The key includes otherGetter's string form, so each source instance gets its own blur
        // key. hasAnimationThreshold is false, so a late blur always fades in.
        val key = "blur_maxside $radius $maxSide $otherGetter"
        otherGetter.handler = this
        return setImage(key, true, null, false) { createBlurMaxSideGetter(otherGetter, radius, maxSide) }
    }

    companion object {
        private var useSoftReference = true
        private const val DefaultAnimationTime = 250

        private val allGetters = ArrayList<BitmapPaintGetter>()
        /**
         * Sweeper; getTimeout supplies 1000 to RepeatingTask.
         */
        private val service = object : RepeatingTask() {
            private var offset = 0
            @SuppressLint("NewApi")
            override fun process() {
                if (allGetters.isEmpty())
                    return
                if (allGetters.size <= offset)
                    offset = 0
                val version = Build.VERSION.SDK_INT
                // number of getters removed during this pass; later indices shift back by it
                var removed = 0
                // Removing an item shifts later ones back; removed corrects the index, and
                // decrementing offset makes the next run start at the right item.
                for (i in offset until offset + 150) {
                    val index = i - removed
                    val item = allGetters.getOrNull(index) ?: break
                    item.let {
                        val parent = it.parent?.get()
                        val activityDestroyed = (((parent?.context as? BaseActivity)?.isDestroyed) ?: false)
                        // The bitmap is dropped if the view is gone, its activity is destroyed, or
                        // it holds a bitmap for a current key while off window. On API 19 and
                        // later this is checked with isAttachedToWindow; before that, by the lack
                        // of a UIShell ancestor. The && parts bind before ||.
                        if (parent == null || activityDestroyed
                                || it.getCache() != null && it.lastKey != null
                                && if (version >= 19)
                                    parent.isAttachedToWindow == false
                                else
                                    parent !is UIShell && ViewHelper.SearchParent(UIShell::class.java, parent) == null) {
                            it.setCache(null)
                        }
                        // Only a lost view or a destroyed activity removes the instance; a
                        // detached view keeps it so it can reload when drawn again.
                        if (parent == null || activityDestroyed) {
                            offset--
                            removed++
                            allGetters.removeAt(index)
                        }
                    }
                }
                offset += 150
                // Stops when the list is empty; the next constructor starts it again.
                if (allGetters.size == 0)
                    stop()
            }

            override fun getTimeout() = 1000
        }

    }

    init {
        allGetters += this
        if (!service.isStarted)
            service.startDelayed()
    }
}

/**
 * Decodes through ThreadHelper.executeHttp and passes the result to the callback; returning null
 * tells getBitmap the load is pending.
 */
fun createBase64(text : String): ((Bitmap?) -> Unit) -> Bitmap? = { callback ->
    ThreadHelper.executeHttp({
        val bytes = Base64.decode(text, Base64.NO_OPTIONS)
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    }, {
        callback.invoke(it)
    })
    null
}

/**
 * Renders the layout into a bitmap the width of its widest line times scale, at least RealSizes.d1
 * on each side, and caches it under the same key that setStaticLayout uses.
 */
fun StaticLayout.createBitmap(scale : Float) : Bitmap {
    val key = "staticlayout_${ArgumentHasher.Get(this.text, this.paint.color)}_$scale"
    var bitmap = ImageLoader.getBitmapFromMemCache(key)
    if (bitmap != null)
        return bitmap

    val w = this.width
    val maxLineWidth = this.getMaxLineWidth()
    bitmap = Bitmap.createBitmap(
        max((maxLineWidth * scale).toInt(), RealSizes.d1),
        max((this.height * scale).toInt(), RealSizes.d1), Bitmap.Config.ARGB_8888
    )
    val canvas = Canvas(bitmap)
    canvas.scale(scale, scale)
    canvas.translate(
        when (this.alignment) {
            Layout.Alignment.ALIGN_CENTER -> (maxLineWidth - w) / 2f
            Layout.Alignment.ALIGN_OPPOSITE -> maxLineWidth - w
            else -> 0f
        }, 0f
    )
    this.draw(canvas)
    ImageLoader.addBitmapToMemoryCache(key, bitmap)
    return bitmap
}

fun createStaticLayoutGetter(source : StaticLayout, scale : Float): ((Bitmap?) -> Unit) -> Bitmap? = {
    source.createBitmap(scale)
}

/**
 * If no IZxingHelper is registered, the callback receives null.
 */
fun createQr(text : String, size: Int = 300, colorAccent : Int = Color.BLACK, colorBackground: Int = Color.WHITE, border : Int = 1) : ((Bitmap?) -> Unit) -> Bitmap?
{
    return { callback ->
        ThreadHelper.executeHttp({
            Helpers.get(IZxingHelper::class.java)?.encodeAsBitmap(text, size, colorAccent, colorBackground, border)
        }, {
            callback.invoke(it)
        })
        null
    }
}

/**
 * Reading bitmap may start the load; nothing is drawn until one is available, and animate applies
 * the fade alpha.
 */
fun BitmapPaintGetter.draw(canvas: Canvas, rect : Rect = Paints.Rect, cropType: CropType = CropType.Fit, alpha : Int = 255, filter: Boolean = false, animate : Boolean = false)
{
    val bitmap = this.bitmap?:return
    canvas.drawBitmapConveniently(bitmap, rect, cropType, if(animate) getAnimationAlpha(alpha) else alpha, filter)
}

/**
 * Picks the widest bitmap among visible BitmapProvider children; on equal widths the first one
 * found is kept.
 */
fun BitmapProvider.findMore(): Bitmap? {
    val providers = ViewHelper.SearchChildren(BitmapProvider::class.java, this as View).mapNotNull {
        if ((it as View).visibility == View.VISIBLE)
            it.findBitmap()
        else
            null
    }
    return if (providers.isEmpty())
        null
    else
    {
        var target = providers[0]
        for (index in 1 until providers.size) {
            val item = providers[index]
            if (target.width < item.width)
                target = item
        }
        target
    }
}

/**
 * The profile-photo getter is built once, from whatever profile data is cached when this is
 * called.
 */
fun createBitmapFinder(key : String, getter: BitmapPaintGetter): ((Bitmap?) -> Unit) -> Bitmap? {
    val profileFunc = requestProfile.cacheData?.photo?.let { createUrlGetter(it) }
    return {
        // Polls the parent's children for the widest visible bitmap, falling back to the profile photo
        GlobalScope.launch(Dispatchers.Main) {
            var index = 0
            delay(500L)
            while (true)
            {
                val parent = getter.parent?.get()
                if (key != getter.lastKey || parent == null)
                {
                    it(null)
                    break
                }
                val bitmaps = ViewHelper.SearchChildren(BitmapProvider::class.java, parent).mapNotNull {
                    if ((it as View).visibility == View.VISIBLE)
                        it.findBitmap()
                    else
                        null
                }
                val bitmap : Bitmap? = if (bitmaps.isEmpty())
                    null
                else
                {
                    var target = bitmaps[0]
                    for (index in 1 until bitmaps.size) {
                        val item = bitmaps[index]
                        if (target.width < item.width)
                            target = item
                    }
                    target
                }
                if (bitmap != null)
                {
                    it.invoke(bitmap)
                    break
                }
                else
                {
                    ++index
                    if (index >= 3 && profileFunc != null)
                    {
                        // A cached profile bitmap is returned and passed on here; otherwise
                        // loadByUrl calls the callback itself when the load ends.
                        profileFunc(it)?.also { bmp -> it(bmp) }
                        break
                    }
                    else if (index >= 20)
                    {
                        it(null)
                        break
                    }
                }
                delay(500L)
            }
        }
        null
    }
}

/**
 * A cached blur for this source key is returned synchronously. If the source has no key, it
 * returns null without calling the callback. Reading otherGetter.bitmap may start the source's
 * load, and when the source arrives its handler link redraws this view, which retries.
 */
fun createBlurMaxSideGetter(otherGetter: BitmapPaintGetter, radius: Int, maxSide: Int): ((Bitmap?) -> Unit) -> Bitmap? = { callback ->
    var bitmap: Bitmap? = null
    if (otherGetter.lastKey != null) {
        val key = "blur2 $radius $maxSide ${otherGetter.lastKey}"
        val sourceKey = otherGetter.lastKey
        bitmap = ImageLoader.getBitmapFromMemCache(key)
        if (bitmap == null) {
            val source = otherGetter.bitmap
            if (source != null) {
                ThreadHelper.executeHttp({
                    BitmapBlur.transformToMaxSize(source, radius, maxSide)
                }, { result ->
                    if (result != null)
                        ImageLoader.addBitmapToMemoryCache(key, result)
                    // The result is passed on only while the source still has the key it was made from.
                    if (otherGetter.lastKey == sourceKey)
                        callback(result)
                })
            } else {
                callback(null)
            }
        }
    }
    bitmap
}

/**
 * Uses the first URL unless it is marked as not found. When both are marked, it reports null at
 * once, and needTryRequest from setUrlsPair then prevents retries.
 */
fun createUrlGetter2(source: String, source2 : String): ((Bitmap?) -> Unit) -> Bitmap? {
    return {
        val isNotFound1 = ImageLoader.isNotFound(source)
        var bitmap: Bitmap? = null
        if (isNotFound1 && ImageLoader.isNotFound(source2))
            it(null)
        else {
            val key = if (isNotFound1) source2 else source
            bitmap = ImageLoader.getBitmapFromMemCache(key)
            if (bitmap == null) {
                // A drawable that is not a BitmapDrawable is reported as null.
                ImageLoader.Load({ drawable -> it.invoke((drawable as? BitmapDrawable)?.bitmap) }, key)
            }
        }
        bitmap
    }
}

/**
 * A blank photo gives a placeholder generated from the name synchronously.
 */
fun createUserPhotoGetter(photo : String?, name: String?, surname : String? = null): ((Bitmap?) -> Unit) -> Bitmap? = {
    if (photo.isNullOrBlank())
        BitmapHelper.GeneratePlaceholder(name, surname)
    else
        loadByUrl(photo, callback = it)
}

fun createUrlGetter(
    source: String,
    svgScale: Double = 2.0,
    svgColor: Int? = null
): ((Bitmap?) -> Unit) -> Bitmap? = {
    loadByUrl(source, svgScale, svgColor, it)
}

/**
 * Returns a bitmap from the memory cache, or null while the callback is still pending. SVG sources
 * are cached under the URL plus scale and colour, since each combination renders differently.
 */
private fun loadByUrl(source : String,
                      svgScale: Double = 2.0,
                      svgColor: Int? = null,
                      callback: (Bitmap?) -> Unit): Bitmap?
{
    // Any occurrence of ".svg" in the string selects the SVG path, including one in a query.
    if (source.contains(".svg")) {
        val key = "$source $svgScale $svgColor"
        var bitmap = ImageLoader.getBitmapFromMemCache(key)
        if (bitmap == null) {
            // Glide's memory cache is skipped because the rendered bitmap is cached here under the
            // scale-and-colour key.
            val r = ImageLoader.requestManager().`as`(ResourceResult::class.java).skipMemoryCache(true)
            (r as RequestBuilder<ResourceResult>).apply {
                options.set(ResourceHelper.scaleOption, svgScale)
                if (svgColor != null) {
                    options.set(ResourceHelper.colorOption, svgColor)
                }
                try {
                    load(Uri.parse(source)).into(object : CustomTarget<ResourceResult>() {
                        override fun onResourceReady(resource: ResourceResult, transition: Transition<in ResourceResult>?) {
                            ImageLoader.addBitmapToMemoryCache(key, resource.bitmap)
                            callback(resource.bitmap)
                        }

                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            callback(null)
                        }

                        override fun onLoadCleared(placeholder: Drawable?) {}
                    })
                } catch (e: Throwable) {
                    callback(null)
                }
            }
        }
        return bitmap
    } else {
        var bitmap = ImageLoader.getBitmapFromMemCache(source)
        if (bitmap == null) {
            ImageLoader.Load(FakeImage {
                callback(it)
            }, source)
        }
        return bitmap
    }
}

/**
 * ResourceHelper returns the bitmap if it is available now; otherwise it calls back after
 * downloading.
 */
fun createResourceGetter(source : String, svgScale: Double = 2.0, svgColor: Int? = null): ((Bitmap?) -> Unit) -> Bitmap? = { callback ->
    ResourceHelper.getBitmapOrDownload(source, svgScale, svgColor) {
        callback.invoke(it)
    }
}

/**
 * Without contacts permission, a name placeholder is returned synchronously. Otherwise phone rows
 * are read through executeHttp, and the callback gets the first contact photo found or a
 * placeholder.
 */
fun createContactImage(idInDevice : String, name : String?, surname : String?): ((Bitmap?) -> Unit) -> Bitmap? = { callback ->
    if (!PermissionHelper.hasPermission(Manifest.permission.READ_CONTACTS))
        BitmapHelper.GeneratePlaceholder(name, surname)
    else
    {
        ThreadHelper.executeHttp(
            {
                val found : Bitmap? = try {
                    val contactIdField = "contact_id"
                    val array = arrayOf(ContactsContract.Data._ID, ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY, contactIdField)
                    val contentResolver = AppHolder.get().contentResolver

                    val guid: String?
                    val phoneCursor: Cursor?
                    if (idInDevice.startsWith("guid:"))
                    {
                        val dev = idInDevice.split(".").last()

                        // For an id like "guid:1234.5", this takes "1234", which is later compared
                        // with a name-based UUID of each row's lookup key.
                        guid = idInDevice.split(".").first().split(":").last()
                        phoneCursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, array, null, null, null)
                    }
                    else {
                        // For other ids, everything before the last dot is the lookup key; for
                        // example, "ab.cd.9" gives "ab.cd".
                        val addString = idInDevice.split(".").toMutableList().apply { removeAt(this.lastIndex) }.joinToString(".")
                        phoneCursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, array, "lookup=?", arrayOf(addString), null)
                        guid = null
                    }
                    // A null cursor throws here, and the outer catch turns that into a
                    // placeholder.
                    phoneCursor!!

                    val contactId = phoneCursor.getColumnIndex(contactIdField)
                    val columnIndex = phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY)

                    var bitmap : Bitmap? = null

                    try {
                    while (phoneCursor.moveToNext()) {
                        val id = phoneCursor.getLong(contactId)

                        if (guid != null)
                        {
                            val str = phoneCursor.getString(columnIndex)
                            // UUID.nameUUIDFromBytes builds a name-based UUID, so the same lookup
                            // key always maps to the same string.
                            val stringId = UUID.nameUUIDFromBytes(str.toByteArray())
                            if (guid != stringId.toString())
                                continue
                        }

                        val contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id)
                        bitmap = BitmapHelper.getContactBitmapFromURI(AppHolder.get(), contactUri)
                        // Stops at the first matching row that has a photo.
                        if (bitmap != null)
                            break
                    }
                    } finally {
                        // Closed in finally so the cursor is released even if reading a row
                        // throws.
                        phoneCursor.close()
                    }
                    bitmap
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    null
                }
                // A missing photo or any exception gives the name placeholder, so the callback is
                // never left without an image.
                found ?: BitmapHelper.GeneratePlaceholder(name, surname)
            }
        )
        {
            callback.invoke(it)
        }
        // Returns null so getBitmap waits for the callback.
        null
    }
}
