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

class BitmapPaintGetter(view: View? = null) {
    internal var lastKey: String? = null
    internal var parent = view?.let { WeakReference(it) }
    private var getter: (((Bitmap?) -> Unit) -> Bitmap?)? = null
    private var handler: BitmapPaintGetter? = null
    val key get() = lastKey
    internal var cacheKey: String? = null
    var onBitmapSet: ((Bitmap?) -> Unit)? = null;
    private var cacheField: Bitmap? = null
    private var cacheWeak: SoftReference<Bitmap?>? = null
    internal var customMemoryCache = false
    private fun invalidateParent() {
        parent?.get()?.invalidate()
    }

    private fun resetFromParent() {
        // When false, the old bitmap stays drawn until the new key's bitmap arrives.
        if (removeImageAfterChangeSrc) {
            startAnimation = 0
            setCache(null)
            cacheKey = null
        }
        atomic.set(false)
    }

    /**
     * A soft reference lets the GC reclaim the bitmap. getBitmap then reloads it through the
     * getter.
     */
    internal fun getCache() = if (useSoftReference) cacheWeak?.get() else cacheField

    internal fun setCache(bitmap: Bitmap?) {
        if (useSoftReference)
            cacheWeak = if (bitmap != null) SoftReference(bitmap) else null
        else
            cacheField = bitmap
        onBitmapSet?.invoke(bitmap)
    }

    fun destroy() {
        reset()
        parent = null
    }

    private var duration: Int? = null
    internal var startAnimation = 0L
    fun getAnimationAlpha(maxAlpha: Int = 255): Int {
        duration?.let { dur ->
            val ct = System.currentTimeMillis()
            if (ct - startAnimation < dur)
                // Example: dur 250, 100 ms elapsed, maxAlpha 255 gives 100 * 255 / 250 = 102.
                return min(((ct - startAnimation) * maxAlpha / dur).toInt(), maxAlpha)
        }
        return maxAlpha
    }

    internal val atomic = AtomicBoolean(false)
    fun getBitmap(): Bitmap? {
        var res: Bitmap? = getCacheBitmap()
        // Reload when nothing is cached or the cached bitmap belongs to an earlier key, e.g. one
        // kept because removeImageAfterChangeSrc is false.
        if ((res == null || cacheKey != lastKey) && getter != null) {
            // Only one load runs at a time. The flag is cleared by a synchronous result, by the
            // callback for the current key, or by reset.
            if (atomic.compareAndSet(false, true)) {
                val startKey = lastKey
                val keyCopy = startKey ?: ""
                val startTime = System.currentTimeMillis()
                // Called by the getter once a bitmap has been loaded asynchronously
                fun onNotNull(value: Bitmap?) {
                    val loaded = if (value != null && !value.isRecycled) value else null
                    // A result that arrives after the key changed is dropped. The flag is left
                    // alone because reset already cleared it.
                    if (startKey == lastKey) {
                        atomic.set(false)
                        parent?.get()?.let { parent ->
                            loaded?.let {
                                // A bitmap already on screen keeps its fade start. With the
                                // threshold on, a load finishing within 50 ms gets 0, which is far
                                // in the past, so it shows with no fade.
                                startAnimation = if (getCache() != null) startAnimation else if (hasAnimationThreshold && System.currentTimeMillis() - startTime <= 50) 0 else System.currentTimeMillis()
                                setCache(it)
                                cacheKey = startKey
                                if (!customMemoryCache)
                                    ImageLoader.addBitmapToMemoryCache(keyCopy, it)
                                parent.invalidate()
                            } ?: run {
                                // A failed load triggers a redraw, and so a new getBitmap call,
                                // only when needTryRequest says a retry can succeed.
                                if (needTryRequest?.invoke() == true) parent.invalidate()
                            }
                        }
                    }
                }
                // With customMemoryCache set, the getter handles caching itself, so the shared
                // memory cache is neither read nor written.
                val fromMemory = if (!customMemoryCache) ImageLoader.getBitmapFromMemCache(keyCopy) else null
                // The getter may return a bitmap at once, or return null and report later through
                // the callback.
                val bitmap = fromMemory ?: getter?.invoke { onNotNull(it) }
                if (bitmap != null && !bitmap.isRecycled) {
                    setCache(bitmap)
                    cacheKey = keyCopy
                    // handler is the blur getter built from this one, so it redraws once its
                    // source is ready.
                    handler?.invalidateParent()
                    atomic.set(false)
                    res = bitmap
                }
            }
        }
        if (res != null) {
            // Keep invalidating while the fade runs so every frame is drawn with the new alpha.
            duration?.let { dur ->
                if (System.currentTimeMillis() - startAnimation < dur)
                    parent?.get()?.invalidate()
            }
        }
        return res
    }

    var lastSlscale = 0.6f
    fun setImage(key: String, customMemoryCache: Boolean = false, needTryRequest: (() -> Boolean)? = null, hasAnimationThreshold: Boolean = true, creator: BitmapPaintGetter.() -> ((Bitmap?) -> Unit) -> Bitmap?): BitmapPaintGetter {
        // The same key keeps the existing getter and cache. Only the retry and threshold settings
        // are replaced.
        if (lastKey != key) {
            reset()
            lastKey = key
            this.customMemoryCache = customMemoryCache
            getter = creator()
        }
        this.hasAnimationThreshold = hasAnimationThreshold
        this.needTryRequest = needTryRequest
        // Skip the invalidate when the view is already dirty.
        if (parent?.get()?.isDirty == false)
            parent?.get()?.invalidate()
        return this
    }

    internal var hasAnimationThreshold = true
    internal var needTryRequest: (() -> Boolean)? = null
    fun getCacheBitmap(): Bitmap? {
        getCache()?.let {
            // A recycled bitmap is dropped so callers treat it as missing and reload.
            if (it.isRecycled)
                setCache(null)
        }
        return getCache()
    }

    private var removeImageAfterChangeSrc = true
    fun setRemoveImageAfterChangeSrc(value: Boolean): BitmapPaintGetter {
        removeImageAfterChangeSrc = value
        return this
    }

    fun reset() {
        if (removeImageAfterChangeSrc) {
            startAnimation = 0
            setCache(null)
            cacheKey = null
        }
        lastKey = null
        getter = null
        // A blur getter derived from this one loses its bitmap as well.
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

    fun setUrl(source: String, svgScale: Double = 2.0, svgColor: Int? = null) =
            setImage(source, true, null, true) { createUrlGetter(source, svgScale, svgColor) }

    fun setQr(text: String, size: Int = 300, colorAccent: Int = Color.BLACK, colorBackground: Int = Color.WHITE, border: Int = 1) =
            setImage("qr $text $size $colorAccent $colorBackground $border", false, null, true) { createQr(text, size, colorAccent, colorBackground, border) }

    fun setBitmap(bitmap: Bitmap) {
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
        val key = "staticlayout_${ArgumentHasher.Get(source.text, source.paint.color)}_$scale"
        lastSlscale = scale
        return setImage(key, false, null, true) { createStaticLayoutGetter(source, scale) }
    }

    fun setUrlsPair(source: String, orSource: String): BitmapPaintGetter {
        val key = "pair $source $orSource"
        return setImage(key, true, { !ImageLoader.isNotFound(source) || !ImageLoader.isNotFound(orSource) }, true) { createUrlGetter2(source, orSource) }
    }

    fun setUrlResized(url: String, maxWidth: Int, maxHeight: Int, crop: Boolean) = createImageUrl(url, maxWidth, maxHeight, crop).let { key -> setImage(key, true, null, true) { createUrlGetter(key) } }

    fun setBlurMaxSide(
            otherGetter: BitmapPaintGetter,
            radius: Int = 5,
            maxSide: Int = 250
    ): BitmapPaintGetter {
        // otherGetter's default toString carries its identity hash, so each source getter gets its
        // own blur key.
        val key = "blur_maxside $radius $maxSide $otherGetter"
        otherGetter.handler = this
        // The threshold is off, so the blur always fades in.
        return setImage(key, true, null, false) { createBlurMaxSideGetter(otherGetter, radius, maxSide) }
    }

    companion object {
        private var useSoftReference = true
        private const val DefaultAnimationTime = 250

        private val allGetters = ArrayList<BitmapPaintGetter>()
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
                // Each pass, about once a second, checks at most 150 getters, resuming where the
                // last pass stopped.
                for (i in offset until offset + 150) {
                    // Removals shift later items back, so the index is corrected by the count
                    // removed so far.
                    val index = i - removed
                    val item = allGetters.getOrNull(index) ?: break
                    item.let {
                        val parent = it.parent?.get()
                        val activityDestroyed = (((parent?.context as? BaseActivity)?.isDestroyed) ?: false)
                        // Free the bitmap when the view is gone, its activity is destroyed, or the
                        // view is off screen. Below API 19 that means it has no UIShell ancestor.
                        // The key and getter stay, so a later getBitmap reloads it.
                        if (parent == null || activityDestroyed
                                || it.getCache() != null && it.lastKey != null
                                && if (version >= 19)
                                    parent.isAttachedToWindow == false
                                else
                                    parent !is UIShell && ViewHelper.SearchParent(UIShell::class.java, parent) == null) {
                            it.setCache(null)
                        }
                        if (parent == null || activityDestroyed) {
                            // Pulling offset back keeps the next pass starting at the first
                            // unchecked item.
                            offset--
                            removed++
                            allGetters.removeAt(index)
                        }
                    }
                }
                offset += 150
                // The task stops when no getters remain. A new instance restarts it in init.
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
