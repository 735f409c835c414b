/*
 * Shows a post attachment as a preview image, with the right half of the image darkened and a
 * cheque bitmap drawn over it, and optional description text on a tinted strip below. setData
 * hands the post and file to setFile. setFile picks the preview and cheque sources from the slide
 * type and the post's order. When it needs more data, it reads a result cached under the file src
 * from memory, from a background read, or by sending a request. handle and the background callback
 * apply a result only if its src still equals waitSrc. onTouchEvent records which half was touched
 * before the click listener runs.
 */
package com.session.posts.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.view.MotionEvent
import android.view.View

import com.session.core.api.RequestUrlCached
import com.session.core.data.DataPost
import com.session.core.data.DataPosts
import com.session.core.drawable.BitmapPaintGetter
import com.session.core.extensions.sendMetricsAction
import com.session.core.extensions.wrap
import com.session.core.extensions.displayWidth
import com.session.core.extensions.StaticLayoutWrapper
import com.session.core.interfaces.ItemAttachLocation
import com.session.core.utils.CoreStarter
import com.session.helpers.ICOHelper
import com.session.posts.DataPostFileSlideType
import com.session.posts.data.DataItemTagCheque
import com.session.posts.createPostGallery
import com.session.posts.getFitAspect
import com.session.posts.getOnClickListener
import com.session.posts.getSlideType
import com.garraria.EventsUtils
import com.garraria.ImageDrawer2
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.ScreenUtils
import com.garraria.ThreadHelper
import com.garraria.image.ImageQualitySettings
import com.garraria.image.createImageUrl
import com.garraria.setting.SettingHelper
import com.garraria.shorts.bind
import com.garraria.shorts.unbind
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.ListVisualizer

class UIItemPostAttachCheque(context: Context) :
    BaseUIItemPostAttach(context),
    ListVisualizer.DataBinder<DataItemTagCheque>,
    ListVisualizer.ItemView<DataItemTagCheque>,
    EventsUtils.EventHandler {
    private val getterCheck = BitmapPaintGetter(this).setAnimation()
    private var isItem = false
    private var slDescription: StaticLayoutWrapper? = null
    private var waitSrc: String? = null
    private var imagePreviewUrl: String? = null

    // true when the last touch was on the right half, where the cheque is drawn
    private var clickedRight = false

    private val onClickPreview = View.OnClickListener { v ->
        val event = "post_id=" + post.id
        // The flag was set by onTouchEvent for this same gesture, so the right half opens the
        // post's own click action and the left half opens the gallery.
        if (clickedRight) {
            sendMetricsAction(event, "tap_check")
            data.getOnClickListener(v.context, post, true).onClick(v)
        } else {
            val gallery =
                imagePreviewUrl?.let { it.createPostGallery(post) }
            gallery?.run {
                sendMetricsAction(event, "view_gallery")
                CoreStarter.Gallery(context, this)
            }
        }
    }

    init {
        setBackgroundColor(-0x1)
        isFitImage = false
        setOnClickListener(onClickPreview)
        // Starts true so that a click with no prior touch event goes to the cheque action.
        clickedRight = true
    }

    override fun clean() {
        super.clean()
        getterCheck.reset()
        // Clearing waitSrc makes handle and the pending background read ignore late results for
        // the previous file.
        waitSrc = null
    }

    override fun changeData(data: DataItemTagCheque) {
        setData(0, data)
    }

    override fun handle(type: Int, arg: Any?) {
        if (RequestUrlCached.hasOKEvent(type)) {
            val args = RequestUrlCached.getResultFromParam(arg)
            // The first request argument is the src the request was sent for, so results for other
            // items are skipped.
            if (waitSrc == args.args.getOrNull(0)) {
                val data = args.data as DataResultDynamic
                setCheck(data)
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        bind()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        unbind()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val sl = slDescription
        if (sl != null) {
            val rect = Paints.Rect
            // The strip runs from the image bottom to the full view height, behind the description
            // text.
            rect[0, imageRect.bottom, measuredWidth] = measuredHeight
            val paint = Paints.FillPaint
            paint.color = -0xa0501
            canvas.drawRect(rect, paint)
            canvas.save()
            // Text starts 16 in from the left and 10 below the image.
            canvas.translate(RealSizes.f16, imageRect.bottom + RealSizes.f10)
            sl.draw(canvas)
            canvas.restore()
        }
        val rect = Paints.Rect
        // This rect is the image's right half: it is darkened first, then the cheque bitmap fades
        // in over it.
        rect[imageRect.centerX(), imageRect.top, imageRect.right] = imageRect.bottom
        val paint = Paints.FillPaint
        paint.color = 0x99555555.toInt()
        canvas.drawRect(rect, paint)
        getterCheck.bitmap?.let {
            ImageDrawer2.DrawImage(canvas, it, rect, false, true, getterCheck.getAnimationAlpha(), false)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The split is at half the display width, not the view width.
        clickedRight = event.x > displayWidth / 2
        return super.onTouchEvent(event)
    }

    override fun setData(position: Int, data: DataItemTagCheque) {
        val file = data.file
        val post = data.post
        // An item missing its post or file leaves the previous content in place.
        if (post != null && file != null) {
            isItem = true
            setFile(post, file, ItemAttachLocation.PostSingle, file.getFitAspect())
            val text = data.text?.trim()
            val sl = if (text.isNullOrBlank()) {
                null
            } else {
                // The layout width is the screen width minus d32, which leaves room for the 16
                // inset on each side.
                Paints.GetSL(
                    text, (ScreenUtils.getW() - RealSizes.d32).toInt(),
                    "OpenSans-Regular.ttf", 16, -0x1000000
                ).wrap()
            }
            slDescription = sl
            // For example, text 60 high gives additional = 60 + d20, so plusHeight = d10 + 60 +
            // d20. With no text, plusHeight is just d10.
            val additional = sl?.height?.plus(RealSizes.d20) ?: 0
            plusHeight = if (isItem) RealSizes.d10 + additional else 0
            imagePlusTop = if (isItem) RealSizes.d10 else 0
        }
    }

    override fun actualizeData(data: DataItemTagCheque) {}

    override fun setFile(post: DataPost, data: DataPosts.DataPostFile) {
        waitSrc = data.src
        // A malformed colour string throws, and the view falls back to the same tint used for the
        // description strip.
        imageBackgroundColor = (
            try {
                data.placeholder_color?.let(Color::parseColor)
            } catch (ignore: Throwable) {
                null
            } ?: -0xa0501
        )
        this.data = data
        imagePreviewUrl = null
        setPreviewBase64(data.previewBase64)

        // Starts true only for an order with quantity 0; a missing order gives false here. Only
        // the non-cheque branch below can raise it.
        var needCheck = post.order?.quantity == 0
        if (data.getSlideType() == DataPostFileSlideType.ChequeImage) {
            imagePreviewUrl = data.preview_src
            val preview = data.preview_src?.createImageUrl(ImageQualitySettings.ONE_TILE_NCA_PRESET)
            preview?.let { getter.setUrl(it) }
            // With no preview URL, a bundled image is shown instead.
            preview ?: getter.setResource("bgr_webp")
            post.order?.let {
                setCheck(it)
            } ?: run {
                val img = data.src?.createImageUrl(ImageQualitySettings.ONE_TILE_NCA_PRESET)
                img?.let {
                    getterCheck.setUrl(it)
                }
                img ?: getterCheck.reset()
            }
        } else {
            val preview = data.preview_src
            imagePreviewUrl = preview
            if (preview != null) {
                getter.setUrl(preview.createImageUrl(ImageQualitySettings.ONE_TILE_NCA_PRESET))
            } else {
                getter.reset()
                needCheck = true
            }
            post.order?.let {
                setCheck(it)
            } ?: run {
                getterCheck.reset()
                needCheck = true
            }
        }
        // The dynamic result cached under the file src supplies a preview image and the cheque
        // data.
        if (needCheck) {
            data.src?.let { src ->
                val storage: SettingHelper.Storage<DataResultDynamic> =
                    RequestUrlCached.getCacheStorage(src)
                // A hit in memory is applied at once, with no thread switch.
                if (storage.hasInMemory()) {
                    setCheck(storage.get())
                } else {
                    ThreadHelper.execute({
                        storage.get()
                    }, { result ->
                        if (result == null) {
                            RequestUrlCached.Send(src)
                        } else if (waitSrc == src) {
                            setCheck(result)
                        }
                    })
                }
            }
        }
    }

    private fun setCheck(order: DataPosts.DataPostOrder) {
        // The key is built from the order id, so the same order reuses one rendered bitmap.
        val cacheKey = "order_check_" + order.id
        val post = post
        getterCheck.setImage(cacheKey) {
            { callback ->
                ThreadHelper.executeHttp({ ICOHelper.getCheckBitmap(order, post) }) { bmp ->
                    callback(bmp)
                }
                // The loader returns null at once and delivers the bitmap later through the
                // callback, after the HTTP work finishes.
                null
            }
        }
    }

    private fun setCheck(result: DataResultDynamic) {
        // The "content" field holds a nested result as a string. It is parsed, and nothing happens
        // if the field is missing.
        result.getString(null, "content")?.let(::DataResultDynamic)?.let { data ->
            if (imagePreviewUrl == null) {
                // The store logo comes first. Otherwise the first goods image with a path is used.
                val img = data.getString(null, "store", "logo_image")
                    ?: data.searchItem("content", "{index}", "goods", "images") { item, _ ->
                        item.getString(null, "path") != null
                    }?.getString(null, "path")
                // A path ending in "/" has no file name and is treated as no image.
                if (img != null && !img.endsWith("/")) {
                    imagePreviewUrl = img
                    getter.setUrl(img.createImageUrl(ImageQualitySettings.ONE_TILE_NCA_PRESET))
                } else {
                    getter.setResource("bgr_webp")
                }
            }
            val order = post.order
            // An order with nonzero quantity keeps the cheque drawn by setCheck(order). Only a
            // missing or zero-quantity order is drawn from this content.
            if (order != null && order.quantity != 0) return
            // The key comes from the content's hash, so identical content reuses one cached
            // bitmap.
            val cacheKey: String = "order_check_" + data.hashCode()
            getterCheck.setImage(cacheKey) {
                { callback ->
                    ThreadHelper.execute({
                        ICOHelper.getCheckBitmap(data, post)
                    }, { bmp ->
                        callback(bmp)
                    })
                    null
                }
            }
        }
    }
}
