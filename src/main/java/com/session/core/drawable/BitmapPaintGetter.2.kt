package com.session.core.drawable

import android.Manifest
import android.content.ContentUris
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.provider.ContactsContract
import android.text.Layout
import android.text.StaticLayout
import android.view.View
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.session.core.api.requestProfile
import com.session.core.extensions.getMaxLineWidth
import com.session.core.interfaces.IZxingHelper
import com.session.core.utils.BitmapHelper
import com.session.core.utils.CropType
import com.session.core.utils.PermissionHelper
import com.session.core.utils.ResourceHelper
import com.session.core.utils.ViewHelper
import com.session.core.utils.drawBitmapConveniently
import com.session.core.utils.glide.ResourceResult
import com.garraria.AppHolder
import com.garraria.ArgumentHasher
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.ThreadHelper
import com.garraria.blur.BitmapBlur
import com.garraria.image.BitmapProvider
import com.garraria.image.FakeImage
import com.garraria.image.ImageLoader
import com.garraria.io.Base64
import com.garraria.modules.Helpers
import java.util.UUID
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The result always arrives through the callback from the executeHttp completion, and this getter
 * returns null. If the data does not decode to an image, the callback receives null.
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
 * The cache key covers only the text, paint color and scale. Two layouts that differ in width,
 * alignment or text size but share those three values get the same cached bitmap.
 */
fun StaticLayout.createBitmap(scale : Float) : Bitmap {
    val key = "staticlayout_${ArgumentHasher.Get(this.text, this.paint.color)}_$scale"
    var bitmap = ImageLoader.getBitmapFromMemCache(key)
    if (bitmap != null)
        return bitmap

    val w = this.width
    val maxLineWidth = this.getMaxLineWidth()
    // Each side is at least RealSizes.d1, so an empty layout never asks createBitmap for a zero
    // size.
    bitmap = Bitmap.createBitmap(
        max((maxLineWidth * scale).toInt(), RealSizes.d1),
        max((this.height * scale).toInt(), RealSizes.d1), Bitmap.Config.ARGB_8888
    )
    val canvas = Canvas(bitmap)
    canvas.scale(scale, scale)
    // Lines are laid out across the full layout width, but the bitmap is only maxLineWidth wide,
    // so the canvas is shifted left. For example, with width 200 and maxLineWidth 120, centered
    // text moves by -40 and opposite-aligned text by -80. The shift is in unscaled units because
    // it comes after scale().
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

/**
 * This getter is synchronous and never calls the callback.
 */
fun createStaticLayoutGetter(source : StaticLayout, scale : Float): ((Bitmap?) -> Unit) -> Bitmap? = {
    source.createBitmap(scale)
}

fun createQr(text : String, size: Int = 300, colorAccent : Int = Color.BLACK, colorBackground: Int = Color.WHITE, border : Int = 1) : ((Bitmap?) -> Unit) -> Bitmap?
{
    return { callback ->
        ThreadHelper.executeHttp({
            // If no IZxingHelper is registered, the callback receives null.
            Helpers.get(IZxingHelper::class.java)?.encodeAsBitmap(text, size, colorAccent, colorBackground, border)
        }, {
            callback.invoke(it)
        })
        null
    }
}

fun BitmapPaintGetter.draw(canvas: Canvas, rect : Rect = Paints.Rect, cropType: CropType = CropType.Fit, alpha : Int = 255, filter: Boolean = false, animate : Boolean = false)
{
    // Nothing is drawn until the getter has produced a bitmap.
    val bitmap = this.bitmap?:return
    canvas.drawBitmapConveniently(bitmap, rect, cropType, if(animate) getAnimationAlpha(alpha) else alpha, filter)
}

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
        // The widest bitmap wins. On equal widths the first one found is kept.
        var target = providers[0]
        for (index in 1 until providers.size) {
            val item = providers[index]
            if (target.width < item.width)
                target = item
        }
        target
    }
}

fun createBitmapFinder(key : String, getter: BitmapPaintGetter): ((Bitmap?) -> Unit) -> Bitmap? {
    // The profile photo is read once, when the finder is created, not on each invocation.
    val profileFunc = requestProfile.cacheData?.photo?.let { createUrlGetter(it) }
    return {
        // Polls the parent's children for the widest visible bitmap, falling back to the profile photo
        GlobalScope.launch(Dispatchers.Main) {
            var index = 0
            // The first poll runs after 500 ms, so children have time to load their own bitmaps.
            delay(500L)
            while (true)
            {
                val parent = getter.parent?.get()
                // Polling stops as soon as the getter moves to another key or the parent view is
                // gone.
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
                    // After 3 empty polls (about 1.5 s) the profile photo is used if there is one.
                    // Without it, polling gives up after 20 polls (about 10 s).
                    if (index >= 3 && profileFunc != null)
                    {
                        // A cached profile bitmap is returned directly and passed on here.
                        // Otherwise profileFunc delivers it later through the same callback.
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
 * When otherGetter has no lastKey, this returns null and never calls the callback.
 */
fun createBlurMaxSideGetter(otherGetter: BitmapPaintGetter, radius: Int, maxSide: Int): ((Bitmap?) -> Unit) -> Bitmap? = { callback ->
    var bitmap: Bitmap? = null
    if (otherGetter.lastKey != null) {
        // The key includes radius and maxSide, so each blur setting of the same source is cached
        // separately.
        val key = "blur2 $radius $maxSide ${otherGetter.lastKey}"
        bitmap = ImageLoader.getBitmapFromMemCache(key)
        if (bitmap == null) {
            val source = otherGetter.bitmap
            if (source != null) {
                ThreadHelper.executeHttp({
                    BitmapBlur.transformToMaxSize(source, radius, maxSide)
                }, { result ->
                    if (result != null)
                        ImageLoader.addBitmapToMemoryCache(key, result)
                    callback(result)
                })
            } else {
                callback(null)
            }
        }
    }
    bitmap
}

fun createUrlGetter2(source: String, source2 : String): ((Bitmap?) -> Unit) -> Bitmap? {
    return {
        val isNotFound1 = ImageLoader.isNotFound(source)
        var bitmap: Bitmap? = null
        // The second source is only used when the first is marked not found. When both are, the
        // callback receives null at once.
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

private fun loadByUrl(source : String,
                      svgScale: Double = 2.0,
                      svgColor: Int? = null,
                      callback: (Bitmap?) -> Unit): Bitmap?
{
    // The check matches ".svg" anywhere in the string, including a query part.
    if (source.contains(".svg")) {
        // Scale and color are in the key because the same SVG rasterizes differently for each
        // pair.
        val key = "$source $svgScale $svgColor"
        var bitmap = ImageLoader.getBitmapFromMemCache(key)
        if (bitmap == null) {
            // Glide's memory cache is skipped because results are cached in ImageLoader under the
            // scale- and color-aware key.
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

fun createResourceGetter(source : String, svgScale: Double = 2.0, svgColor: Int? = null): ((Bitmap?) -> Unit) -> Bitmap? = { callback ->
    ResourceHelper.getBitmapOrDownload(source, svgScale, svgColor) {
        callback.invoke(it)
    }
}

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

                        // For "guid:<id>.<x>", this takes the text after the last ':' in the first
                        // dot-separated segment.
                        guid = idInDevice.split(".").first().split(":").last()
                        phoneCursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, array, null, null, null)
                    }
                    else {
                        // This drops the last dot-separated segment to get the lookup key, so
                        // "abc.def.3" becomes "abc.def".
                        val addString = idInDevice.split(".").toMutableList().apply { removeAt(this.lastIndex) }.joinToString(".")
                        phoneCursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, array, "lookup=?", arrayOf(addString), null)
                        guid = null
                    }
                    // A null cursor throws here, and the catch turns that into the placeholder.
                    phoneCursor!!

                    val contactId = phoneCursor.getColumnIndex(contactIdField)
                    val columnIndex = phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY)

                    var bitmap : Bitmap? = null

                    while (phoneCursor.moveToNext()) {
                        val id = phoneCursor.getLong(contactId)

                        if (guid != null)
                        {
                            val str = phoneCursor.getString(columnIndex)
                            // In guid mode every phone row is scanned, and the name-based UUID of
                            // its lookup key is compared with the guid.
                            val stringId = UUID.nameUUIDFromBytes(str.toByteArray())
                            if (guid != stringId.toString())
                                continue
                        }

                        val contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id)
                        bitmap = BitmapHelper.getContactBitmapFromURI(AppHolder.get(), contactUri)
                        if (bitmap != null)
                            break
                    }
                    phoneCursor.close()
                    bitmap
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    null
                }
                // If there is no match, no photo, or an error, the placeholder is used instead of
                // null.
                found ?: BitmapHelper.GeneratePlaceholder(name, surname)
            }
        )
        {
            callback.invoke(it)
        }
        null
    }
}
