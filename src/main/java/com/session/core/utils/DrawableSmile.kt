/*
 * Draws an inline picture (an image, a sticker or a smile) inside a view, and keeps it up to date
 * as its bitmap arrives. Each constructor works out the cache key and the starting size. It then
 * either hands over a bitmap that is already cached or asks for a load. When a bitmap arrives, Set
 * stores it, resizes images that were loaded asynchronously and makes the host view lay out and
 * redraw again, in a way that suits the kind of view. draw uses the stored bitmap, or falls back
 * to the memory cache, and puts a play icon over video addresses. loadVideo builds video previews
 * on a background thread and stores them in the memory cache and on disk.
 */
package com.session.core.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.media.MediaMetadataRetriever
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.session.core.R
import com.session.core.extensions.isVideoUrl
import com.session.core.interfaces.getParseHelper
import com.session.core.ui.UIItemSmall
import com.garraria.AppHolder
import com.garraria.ImageDrawer
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.ScreenUtils
import com.garraria.ThreadHelper
import com.garraria.image.ImageLoader
import com.garraria.image.ImageQualitySettings
import com.garraria.image.ResourceBitmaps
import com.garraria.image.createImageUrl
import com.garraria.io.IO
import com.garraria.ui.ImageTarget
import com.garraria.updater.string
import java.io.File
import java.lang.ref.WeakReference

/**
 * The constructors pass `this` to setBounds, ImageLoader.Load and loadVideo before the object is
 * fully built, so the warning about that is suppressed.
 */
@Suppress("LeakingThis")
class DrawableSmile : Drawable, ImageTarget {

    /**
     * The address as given. It decides whether the play icon is drawn, and it is the fallback
     * cache key.
     */
    private var url: String
    /**
     * The key used for cache lookups and loads. It may be rewritten from the sspreview parameter
     * and from the quality preset.
     */
    private var realImageUrl: String
    private val type: DrawableSmileType
    /**
     * Held weakly so that the drawable does not keep its host view alive.
     */
    private var view: WeakReference<View>
    private var width = 0
    private var height = 0
    /**
     * True when no bitmap was cached at construction, so Set must resize the drawable and refresh
     * the host's text.
     */
    private var isAsync = false
    private var bitmapRef: Bitmap? = null

    constructor(view: View, url: String) {
        val limit = imageSizeLimit
        this.view = WeakReference(view)
        type = DrawableSmileType.Image
        this.url = url
        realImageUrl = url
        var bm: Bitmap? = null
        var w: Int = limit
        var h: Int = limit
        // A parse failure only prints the stack trace, and realImageUrl stays equal to url.
        try {
            val uri = Uri.parse(url)
            val sspreview = uri.getQueryParameter("sspreview")
            realImageUrl = if (sspreview != null) {
                // The sspreview query parameter is used only if PickFileHelper resolves it to a
                // download address; a null result keeps the current key.
                PickFileHelper.getMultipartDownloadUrl(sspreview) ?: realImageUrl
            } else {
                realImageUrl
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (realImageUrl.startsWith("http")) {
            realImageUrl = realImageUrl.createImageUrl(ImageQualitySettings.COMMENT_IMAGE_NCA_PRESET)
        }

        // check the memory cache first
        bm = ImageLoader.getBitmapFromMemCache(realImageUrl)
        if (bm == null) {
            // A bitmap cached under the raw address is moved to the rewritten key, so that draw
            // and later lookups find it under realImageUrl.
            if (url != realImageUrl) {
                bm = ImageLoader.getBitmapFromMemCache(url)
                if (bm != null) {
                    ImageLoader.removeBitmapFromMemCache(url)
                    ImageLoader.addBitmapToMemoryCache(realImageUrl, bm)
                }
            }
        }
        if (bm != null) {
            w = bm.width
            h = bm.height
        } else {
            isAsync = true
            try {
                val uri = Uri.parse(url)
                // The placeholder size comes from the sswidth and ssheight parameters, each at
                // least 5, and 5 if a parameter is missing or not a number. For example,
                // sswidth=300 with no ssheight gives 300x5, and with a limit of 540 recalcSizes
                // then gives a height of 540 and a width of min(32400, 702) = 702.
                w = uri.getQueryParameter("sswidth")?.toIntOrNull() ?: 5
                w = Math.max(5, w)
                try {
                    h = uri.getQueryParameter("ssheight")?.toIntOrNull() ?: 5
                    h = Math.max(5, h)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } catch (e: Exception) {
                w = limit
                e.printStackTrace()
            }
        }
        recalcSizes(w, h)
        setBounds(0, 0, getIntrinsicWidth(), getIntrinsicHeight())
        if (bm != null) {
            Set(bm, true)
        } else {
            // A rewritten key is loaded as an ordinary image. Otherwise the preview comes from
            // loadVideo.
            if (url.isVideoUrl()) {
                if (url != realImageUrl) {
                    ImageLoader.Load(this, realImageUrl)
                } else {
                    loadVideo(this, url)
                }
            } else {
                ImageLoader.Load(this, realImageUrl)
            }
        }
    }

    /**
     * Scales the picture so that its shorter side equals the limit. A wide picture's width is
     * capped at 1.3 times the limit, and a tall or square picture's height at twice the limit.
     * With a limit of 500, 1000x400 gives 650x500, and 300x900 gives 500x1000.
     */
    private fun recalcSizes(w: Int, h: Int) {
        val limit = imageSizeLimit
        if (h < w) {
            height = limit
            width = Math.min(w * limit / h, (limit * 1.3f).toInt())
        } else {
            width = limit
            height = Math.min(h * limit / w, limit * 2)
        }
    }

    @JvmOverloads
    constructor(v: View, smileURL: String, isSticker: Boolean, size: Int = if (isSticker) stickerSize else smileSize) {
        this.view = WeakReference(v)
        url = smileURL
        realImageUrl = smileURL
        realImageUrl = smileURL.createImageUrl(ImageQualitySettings.STICKER_IMAGE_NCA_PRESET)
        type = if (isSticker) DrawableSmileType.Sticker else DrawableSmileType.Smile
        val bitmapFromMemCache = ImageLoader.getBitmapFromMemCache(realImageUrl)
        if (bitmapFromMemCache == null) isAsync = true
        width = size
        height = size
        setBounds(0, 0, getIntrinsicWidth(), getIntrinsicHeight())
        // A load is requested even when the bitmap is already cached.
        ImageLoader.Load(this, realImageUrl)
    }

    override fun onAsyncSet(bm: Bitmap?) { }

    /**
     * After Clear, draw can still fetch the bitmap from the memory cache by realImageUrl.
     */
    override fun Clear() {
        setTag(null)
        bitmapRef = null
        this.invalidateSelf()
        view.get()?.invalidate()
    }

    /**
     * loadVideo stores the address here and compares it in its callback, so that a stale preview
     * is not applied.
     */
    private var tagValue: Any? = null

    override fun getTag(): Any? = tagValue

    override fun setTag(tag: Any?) {
        tagValue = tag
    }

    override fun setOnClickListener(_l: View.OnClickListener?) {
    }

    /**
     * A bitmap that arrives after construction changes the drawable's bounds, so each host kind is
     * asked to measure again. Text views set their own text again so that the spans pick up the
     * new size, and an EditText restores its cursor position.
     */
    override fun Set(bmsmile: Bitmap, new: Boolean) {
        bitmapRef = bmsmile
        val v = view.get()
        var needExt = false
        if (type == DrawableSmileType.Image && isAsync) {
            needExt = true
            // Only images take their size from the real bitmap; stickers and smiles keep their
            // fixed square.
            recalcSizes(bmsmile.width, bmsmile.height)
            setBounds(0, 0, getIntrinsicWidth(), getIntrinsicHeight())
        }
        if (type != DrawableSmileType.Smile && isAsync) {
            v?.tag = 0
        }
        this.invalidateSelf()
        if (v != null) {
            if (v is EditText) {
                if (isAsync) {
                    val p = v.selectionStart
                    v.setText(v.text)
                    v.setSelection(p)
                }
            } else if (v is TextView) {
                if (isAsync)
                    v.text = v.text
            } else if (v is IUIUpdatableText) {
                if (needExt)
                    v.recalculeText()
                v.invalidate()
            } else if (v is UIItemSmall) {
                // A UIItemSmall recalculates when the size changed; otherwise only its parent is
                // redrawn.
                v.invalidate()
                if (needExt) {
                    v.recalc()
                } else {
                    (v.parent as? View)?.invalidate()
                }
            } else {
                v.invalidate()
            }
        }
    }

    override fun draw(canvas: Canvas) {
        // A cache hit is kept in bitmapRef, so later draws skip the lookup.
        var bm: Bitmap? = bitmapRef ?: ImageLoader.getBitmapFromMemCache(realImageUrl).also { bitmapRef = it }
        if (bm != null) {
            val r = Paints.Rect
            r.set(0, 0, width, height)
            ImageDrawer.DrawImage(canvas, bm, r, type == DrawableSmileType.Image)
        }
        // A play icon RealSizes.d40 square is centred in the drawable. For a 702x540 drawable it
        // is offset by ((702 - d40) / 2, (540 - d40) / 2).
        if (url.isVideoUrl()) {
            val r = Paints.Rect
            val sz = RealSizes.d40
            r.set(0, 0, sz, sz)
            canvas.save()
            canvas.translate(((width - r.width()) / 2f), ((height - r.height()) / 2f))
            ImageDrawer.DrawImage(canvas, ResourceBitmaps.get(R.drawable.slide_audio_play), r, false)
            canvas.restore()
        }
    }

    open fun onAnimate() {}

    override fun setAlpha(arg0: Int) {
    }

    override fun setColorFilter(cf: ColorFilter?) {
    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

    /**
     * Falls back to the application context from AppHolder once the view has been collected.
     */
    val context: Context
        get() = view.get()?.context ?: AppHolder.get()

    override fun getIntrinsicHeight(): Int = height

    override fun getIntrinsicWidth(): Int = width

    companion object {
        /**
         * Recomputed from the screen width on every read; smileSize is fixed when the companion
         * object is initialised.
         */
        val stickerSize: Int
            get() = (ScreenUtils.getW() / 2.6).toInt()
        val smileSize = RealSizes.d20
        private val imageSizeLimit: Int
            get() = (ScreenUtils.getW() / 2).toInt()


        /**
         * Clears the target and tags it with the address, then sets a cached preview at once.
         * Otherwise it tries, in order, a thumbnail of a local file, a JPG saved earlier, a
         * VideoFiles lookup for addresses containing the checked host string, and finally a frame
         * read from the video.
         */
        @JvmStatic
        fun loadVideo(image: ImageTarget, uri: String) {
            image.Clear()
            image.setTag(uri)
            ImageLoader.getBitmapFromMemCache(uri)?.also {
                image.Set(it, true)
                return
            }

            ThreadHelper.executeHttp ({
                var bmPrev: Bitmap? = null
                try {
                    var f = File(uri)
                    bmPrev = if (f.exists()) ThumbnailUtils.createVideoThumbnail(f.path, MediaStore.Images.Thumbnails.MINI_KIND) else null
                } catch (e: Exception) { }
                val savedFile = File(IO.FileNameFromUrl("videopreviews", uri))
                if (bmPrev == null)
                    bmPrev = IO.BitmapFromFile(savedFile)
                if (bmPrev == null) {
                    if (uri.contains("media.example")) {
                        try {
                            val c = getParseHelper().createRequestParseLimitOffsetDynamic("VideoFiles", 1).SendInline(true, "link", uri)
                            if (c.isOk) {
                                val su = c.data.string("items", 0, "preview", "url")
                                bmPrev = if (su == null) null else IO.BitmapFromUrl(su)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    if (bmPrev == null) {
                        try {
                            bmPrev = retrieveVideoFrameFromVideo(uri)
                        } catch (e2: Throwable) {
                        }

                    }
                    // Only previews that were not read from a local file or from the saved JPG are
                    // written to disk.
                    if (bmPrev != null)
                        IO.BitmapToJPGFile(savedFile, bmPrev)
                }
                return@executeHttp bmPrev
            }, {
                if (it != null) {
                    ImageLoader.addBitmapToMemoryCache(uri, it)
                    // The bitmap is applied only if the target still carries this address.
                    if (image.getTag() == uri)
                        image.Set(it, true)
                }
            })


        }

        /**
         * Errors are rethrown as a Throwable, which loadVideo catches. The retriever is released
         * in every case.
         */
        internal fun retrieveVideoFrameFromVideo(videoPath: String): Bitmap? {
            var bitmap: Bitmap? = null
            var mediaMetadataRetriever: MediaMetadataRetriever? = null
            try {
                mediaMetadataRetriever = MediaMetadataRetriever()
                if (Build.VERSION.SDK_INT >= 16)
                    // On SDK 16 and above, the data source is given an empty header map.
                    mediaMetadataRetriever.setDataSource(videoPath, HashMap<String, String>())
                else
                    mediaMetadataRetriever.setDataSource(videoPath)
                bitmap = mediaMetadataRetriever.frameAtTime
            } catch (e: Exception) {
                e.printStackTrace()
                throw Throwable("Exception in retrieveVideoFrameFromVideo(String videoPath)" + e.message)
            } finally {
                try {
                    if (mediaMetadataRetriever != null) {
                        mediaMetadataRetriever.release()
                    }
                } catch (e: Throwable) {
                    // a failed release is ignored
                }
            }
            return bitmap
        }
    }

    /**
     * Host views implement this so that they can measure their text again when an image drawable
     * changes size.
     */
    interface IUIUpdatableText {
        fun recalculeText()
    }

}
