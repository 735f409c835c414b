/*
 * Draws a small post tile onto the host View's canvas: a background preview, an author or
 * community avatar, a price strip over a gradient, a status badge and counter markers. setData
 * stores the item and starts image loads through four BitmapPaintGetter instances. onDraw, called
 * by the host, paints whatever those getters hold at that moment, and it reads the lateinit obj,
 * so setData must run first. For files with no direct preview, setFile reads the file's cached
 * JSON content and setCheck takes a logo or goods image path from it, either at once or later
 * through handle, matched against waitSrc.
 */
package com.session.posts.ui

import android.annotation.SuppressLint
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Shader
import android.text.Layout
import android.text.StaticLayout
import android.view.View

import com.session.core.api.RequestUrlCached
import com.session.core.data.DataPost
import com.session.core.data.DataPosts
import com.session.core.drawable.BitmapPaintGetter
import com.session.core.extensions.setShadowLayerSafe
import com.session.core.extensions.appendBoldPriceText
import com.session.core.extensions.isAttachedToWindowSafe
import com.session.core.interfaces.DataBubbleSettings
import com.session.core.interfaces.DataItemNewSettings
import com.session.core.interfaces.DataItemPostSmall
import com.session.core.interfaces.ICountersHelper
import com.session.core.interfaces.IModerateReceiptHelper
import com.session.core.interfaces.counters
import com.session.core.utils.Tests
import com.session.posts.DataPostFileSlideType
import com.session.posts.getSlideType
import com.garraria.CharsStyler
import com.garraria.EventsUtils
import com.garraria.ImageDrawer2
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.ThreadHelper
import com.garraria.image.ImageQualitySettings
import com.garraria.image.createImageUrl
import com.garraria.modules.Helpers
import com.garraria.shorts.bind
import com.garraria.shorts.unbind
import com.garraria.updater.DataResultDynamic

@SuppressLint("ResourceType")
class DrawerItemPostSmall(private val parent: View) : EventsUtils.EventHandler {
    /**
     * Holds the main preview bitmap. getterBase64 only decodes the inline preview so that
     * getterBlurredBase64 can derive a blurred copy, which onDraw uses only while this getter has
     * no bitmap.
     */
    private val getter: BitmapPaintGetter = BitmapPaintGetter(parent)
    private val getterBase64: BitmapPaintGetter = BitmapPaintGetter(parent)
    private val getterBlurredBase64: BitmapPaintGetter = BitmapPaintGetter(parent)
    /**
     * Avatar source: either the author's photo URL or the community logo, chosen in setData.
     */
    private val getterUserPhoto: BitmapPaintGetter = BitmapPaintGetter(parent)

    /**
     * When false, setData loads no background and onDraw skips the placeholder colour and
     * background image, but still draws the avatar, price and badges.
     */
    var hasBgImages = true
    private lateinit var obj: DataItemPostSmall
    private val helperModerate = Helpers.get(IModerateReceiptHelper::class.java)
    /**
     * The src of the file last passed to setFile. Content results arriving later are applied only
     * if their URL still equals it, so a tile rebound to another post ignores the old post's
     * answer.
     */
    private var waitSrc: String? = null
    /**
     * Price layout built lazily on the first draw after setData, from the measured width at that
     * time, and kept until the next setData clears it.
     */
    private var slPrice: StaticLayout? = null
    /**
     * Fill painted behind the community logo; null when the author photo is shown or the community
     * has no colour.
     */
    private var communityColor: Int? = null
    private val drawableBubble = counters.createDrawableCounterBubble(
        parent,
        DataBubbleSettings(isRounded = true),
    )
    private val drawableNewItem = counters.createDrawableCounterItemNew(
        parent,
        DataItemNewSettings(isRounded = true),
    )

    /**
     * The listener only reports future attach changes, so a host that is already attached is bound
     * right away below.
     */
    init {
        val drawerItemPostSmall = this
        parent.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(view: View) {
                bind(drawerItemPostSmall)
            }

            override fun onViewDetachedFromWindow(view: View) {
                unbind(drawerItemPostSmall)
            }
        })
        if (parent.isAttachedToWindowSafe()) {
            bind(this)
        }
    }

    /**
     * Set when a preview URL was chosen directly. setCheck acts only while this is still null, so
     * content results never replace a direct preview.
     */
    private var imagePreviewUrl: String? = null

    /**
     * Parses the nested "content" string as its own DataResultDynamic and prefers
     * store.logo_image; otherwise takes the first goods image with a path found under
     * content/{index}/goods/images.
     */
    private fun setCheck(result: DataResultDynamic) {
        val content = result.getString(null, "content")
        if (content != null) {
            val contentObject = DataResultDynamic(content)
            if (imagePreviewUrl == null) {
                var logo =
                    contentObject.getString(null, "store", "logo_image")
                if (logo == null) {
                    val goodsItem =
                        contentObject.searchItem("content", "{index}", "goods", "images") { item, _ ->
                            item.getString(null, "path") != null
                        }
                    logo = goodsItem?.getString(
                        null,
                        "path"
                    )
                }
                // A path ending in "/" names no file, so e.g. ".../images/" falls back to the
                // placeholder picture.
                if (logo != null && !logo.endsWith("/")) {
                    imagePreviewUrl = logo
                    getter.setUrl(logo)
                } else {
                    setDefaultPlaceholderPicture()
                }
                // Redraw in both branches so the new image or placeholder becomes visible.
                parent.invalidate()
            }
        }
    }

    /**
     * Does nothing when hasBgImages is false. Prefers the item's placeholder_picture at tile
     * quality, else a bundled resource; reads obj, so setData must have run.
     */
    private fun setDefaultPlaceholderPicture() {
        if (hasBgImages) {
            val placeholderPicture = obj.placeholder_picture
            if (placeholderPicture != null) {
                getter.setUrl(
                    placeholderPicture.createImageUrl(ImageQualitySettings.THREE_TILES_1x1_PRESET)
                )
            } else {
                getter.setResource("bgr_webp")
            }
        }
    }

    /**
     * Painted under the background image on every draw; set from the file in setFile.
     */
    private var colorPlaceholder: Int = Color.WHITE

    /**
     * Picks the preview by slide type, records waitSrc and decides whether the file content must
     * be searched for an image.
     */
    private fun setFile(post: DataPost, file: DataPosts.DataPostFile) {
        waitSrc = file.src
        // A null colour, or one parseColor rejects by throwing, becomes null and then the fixed
        // default through the elvis.
        var needSetResult =
            if (file.placeholder_color == null) 0xFFF5FAFF.toInt() else try {
                Color.parseColor(file.placeholder_color)
            } catch (e: Throwable) {
                null
            } ?: 0xFFF5FAFF.toInt()
        colorPlaceholder = needSetResult
        imagePreviewUrl = null
        // True only for an order quantity of exactly 0; a null order or quantity gives false.
        var needCheckImage = post.order?.quantity == 0
        val slideType = file.getSlideType()
        if (slideType == DataPostFileSlideType.ChequeImage) {
            imagePreviewUrl = file.preview_src
            if (imagePreviewUrl != null) {
                getter.setUrl(imagePreviewUrl!!.createImageUrl(ImageQualitySettings.THREE_TILES_1x1_PRESET))
            } else {
                setDefaultPlaceholderPicture()
            }
        } else if (slideType == DataPostFileSlideType.Cheque) {
            // Without preview_src, the old bitmap is cleared and the content lookup is forced;
            // imagePreviewUrl stays null so setCheck will act on the result.
            if (file.preview_src != null) {
                imagePreviewUrl = file.preview_src
                getter.setUrl(imagePreviewUrl!!.createImageUrl(ImageQualitySettings.THREE_TILES_1x1_PRESET))
            } else {
                getter.reset()
                needCheckImage = true
            }
        } else {
            // Other slide types fall back to the file's own src as the preview.
            imagePreviewUrl = file.preview_src ?: file.src
            if (imagePreviewUrl != null) {
                getter.setUrl(imagePreviewUrl!!.createImageUrl(ImageQualitySettings.THREE_TILES_1x1_PRESET))
            } else {
                setDefaultPlaceholderPicture()
            }
        }
        // Load the file's content to look for a preview image in it
        if (needCheckImage) {
            val url = file.src
            if (url != null) {
                // A result already in memory is applied at once. Otherwise cache.get runs through
                // ThreadHelper.execute and its result is applied only if waitSrc still equals url;
                // a miss sends a request whose OK event is handled in handle.
                val cache = RequestUrlCached.getCacheStorage(url)
                if (cache.hasInMemory()) {
                    val result = cache.get() as DataResultDynamic
                    setCheck(result)
                } else {
                    ThreadHelper.execute({
                        cache.get()
                    }) { result ->
                        if (result != null) {
                            if (waitSrc == url) {
                                setCheck(result)
                            }
                        } else {
                            RequestUrlCached.Send(url)
                        }
                    }
                }
            }
        }
    }

    /**
     * A null preview resets both getters so the previous post's blurred image is not shown.
     */
    private fun setPreviewBase64(base64: String?) {
        if (base64 != null) {
            getterBase64.setBase64(base64)
            getterBlurredBase64.setBlurMaxSide(getterBase64)
        } else {
            getterBase64.reset()
            getterBlurredBase64.reset()
        }
    }

    /**
     * Binding also follows the attach listener registered in init.
     */
    fun onAttachedToWindow() {
        bind(this)
    }

    fun onDetachedFromWindow() {
        unbind(this)
    }

    /**
     * Layers in this order, later ones on top: placeholder colour, background, avatar, price
     * strip, status badge, counter marker.
     */
    fun onDraw(canvas: Canvas) {
        if (hasBgImages) {
            canvas.drawColor(colorPlaceholder)
            getter.bitmap?.also { bmp ->
                val rect = Paints.Rect
                rect.set(0, 0, parent.measuredWidth, parent.measuredHeight)
                ImageDrawer2.DrawImage(
                    canvas,
                    bmp,
                    rect,
                    true
                )
            } ?: run {
                getterBlurredBase64.bitmap?.let { bmp ->
                    val rect = Paints.Rect
                    rect.set(0, 0, parent.measuredWidth, parent.measuredHeight)
                    ImageDrawer2.DrawImage(
                        canvas,
                        bmp,
                        rect,
                        true
                    )
                }
            }
        }
        // A white circle of avatarSize at the bottom left forms the rim; the image, inset by
        // avatarRimWidth on each side, is clipped to a circle inside it. A corner radius of half
        // the side turns the rounded rect into a circle.
        getterUserPhoto.bitmap?.let { bmp ->
            val avatarRadius = avatarSize / 2
            val paint = Paints.FillPaint
            paint.color = Color.WHITE
            Paints.RectF.set(
                avatarMargin, parent.measuredHeight - avatarMargin - avatarSize,
                avatarMargin + avatarSize, parent.measuredHeight - avatarMargin
            )
            canvas.drawRoundRect(
                Paints.RectF,
                avatarRadius, avatarRadius,
                paint
            )
            canvas.save()
            canvas.translate(
                avatarMargin + avatarRimWidth,
                parent.measuredHeight - avatarMargin - avatarRimWidth - avatarImageSize
            )
            canvas.clipPath(avatarClipPath)
            val rect = Paints.Rect
            rect.set(0, 0, avatarImageSize, avatarImageSize)
            // Fills the square behind the logo, so the colour shows where the logo is transparent.
            communityColor?.let {
                paint.color = it
                canvas.drawRect(rect, paint)
            }
            ImageDrawer2.DrawImage(
                canvas,
                bmp,
                rect,
                true
            )
            canvas.restore()
        }
        // Drawn only when an order sum exists. The text is right-aligned, trimmed to 2 lines, and
        // its width is the tile width minus d8.
        obj.orderSum?.let { sum ->
            val slPrice = slPrice ?: ImageDrawer2.trimChars(
                CharsStyler.create()
                    .appendBoldPriceText(sum.toDouble(), obj.orderCurrency, 14, Color.WHITE).get(),
                Layout.Alignment.ALIGN_OPPOSITE,
                2,
                paintShadowText,
                parent.measuredWidth - RealSizes.d8
            ).also { slPrice = it }
            canvas.save()
            // A band of heightShadow at the bottom, shaded by paintGradient from transparent to
            // darker, keeps the white text readable.
            canvas.translate(0f, (parent.measuredHeight - heightShadow).toFloat())
            val rect = Paints.Rect
            rect.set(0, 0, parent.measuredWidth, heightShadow)
            canvas.drawRect(
                rect,
                paintGradient
            )
            canvas.restore()
            canvas.save()
            // Places the text f3 from the left edge and f5 above the bottom.
            canvas.translate(
                RealSizes.f3,
                parent.measuredHeight - slPrice.height - RealSizes.f5
            )
            slPrice.draw(canvas)
            canvas.restore()
        }
        val margin = RealSizes.d5
        // Status badge in the top-right corner, d5 from both edges.
        drawerStatus?.also { statusDrawer ->
            statusDrawer.draw(
                canvas,
                parent.measuredWidth - statusDrawer.width - margin,
                margin
            )
        }

        // Both markers share the top-left spot; when the bubble has a counter, the new-item marker
        // is only read through tryRead rather than drawn.
        if (drawableBubble.hasCounter) {
            drawableBubble.draw(canvas, margin, margin)
            drawableNewItem.tryRead()
        } else {
            drawableNewItem.drawAndRead(canvas, margin, margin)
        }
    }

    private var drawerStatus: StatusBadgeDrawer? = null

    /**
     * Binds a new item. This also serves when the same instance is reused for another post, so
     * every per-post field is set or reset here.
     */
    fun setData(data: DataItemPostSmall) {
        obj = data
        if (hasBgImages) {
            setPreviewBase64(data.small_preview_box)
            val file = data.file
            if (file != null) {
                setFile(data.post, file)
            } else {
                setDefaultPlaceholderPicture()
            }
        }

        val userPhoto = data.userPhoto
        // The author photo is used only when is_show_author is true and the photo is not blank.
        // Otherwise the community logo is used, and with no community the avatar is cleared.
        if (data.post.is_show_author == true && userPhoto != null && userPhoto.isNotBlank()) {
            communityColor = null
            getterUserPhoto.setUrl(
                userPhoto.createImageUrl(
                    ImageQualitySettings.MINI_TILES_1x1_PRESET
                )
            )
        } else {
            data.post.community?.let { community ->
                communityColor = community.color?.let {
                    try {
                        Color.parseColor(it)
                    } catch (e: Throwable) {
                        0xFF888888.toInt()
                    }
                }
                getterUserPhoto.setUserPhoto(
                    community.logo,
                    community.title, null
                )
            } ?: run {
                getterUserPhoto.reset()
            }
        }

        // Forces the next draw to build the price layout for the new sum.
        slPrice = null
        parent.invalidate()

        data.post.also { post ->
            if (Tests.PostAllFileAndAddon)
                post.kickbacks = post.kickbacks ?: DataPost.DataPostKickbacks().apply {
                    status_id = 2
                    status_name = "В ОЖИДАНИИ"
                }

            // Status 1 shows no badge
            drawerStatus = (if (post.kickbacks?.status_id == 1) null else {
                // The helper's replacement name wins; if both names are null, no badge is drawn.
                helperModerate?.getReplacedStatusName(post) ?: post.kickbacks?.status_name
            })?.let(::StatusBadgeDrawer)
            var hasName: String? = null
            // Binds the new-item marker to the key and post id when a key exists. Otherwise it is
            // reset, so a reused tile keeps no old marker.
            post.counterKey?.let {
                drawableNewItem.setData(it, post.id)
                hasName = it
            }
            hasName ?: drawableNewItem.resetData()
            // The bubble follows the comments and likes counters of this post, keyed by its id
            // converted to Int.
            drawableBubble.setData(
                *ICountersHelper.run {
                    arrayOf(
                        getPostCommentsKey(post.id.toInt()),
                        getPostLikesKey(post.id.toInt())
                    )
                }
            )
        }
    }

    /**
     * Paints, sizes and the clip path are shared by all tiles.
     */
    companion object {
        private val paintShadowText = Paints.CreatePaint(
            "OpenSans-SemiBold.ttf", 14, Color.WHITE,
        ).apply { setShadowLayerSafe(RealSizes.f3, RealSizes.f0, RealSizes.f0, Color.BLACK) }

        private val heightShadow = RealSizes.d40

        private val avatarSize = RealSizes.f36
        private val avatarRimWidth = RealSizes.f1
        private val avatarMargin = RealSizes.f4
        /**
         * With avatarSize f36 and a rim of f1, the image side is f36 minus 2·f1, truncated to
         * whole pixels.
         */
        private val avatarImageSize = (avatarSize - avatarRimWidth * 2).toInt()
        /**
         * A rounded square whose radius is half its side is a circle. It starts at 0,0, so onDraw
         * translates the canvas before clipping.
         */
        private val avatarClipPath: Path by lazy {
            Path().apply {
                val avatarRadius = avatarImageSize / 2f
                Paints.RectF.set(
                    0f, 0f, avatarImageSize.toFloat(),
                    avatarImageSize.toFloat()
                )
                addRoundRect(
                    Paints.RectF, avatarRadius, avatarRadius, Path.Direction.CCW
                )
            }
        }

        /**
         * The gradient runs from transparent at the top, through 0x11000000 halfway, to 0x55000000
         * at heightShadow; CLAMP keeps the end colours outside that range.
         */
        private val paintGradient = Paint().apply {
            isAntiAlias = true
            shader = LinearGradient(
                0f, 0f, 0f, heightShadow.toFloat(), intArrayOf(0, 0x11000000, 0x55000000),
                floatArrayOf(0f, .5f, 1f), Shader.TileMode.CLAMP
            )
        }
    }

    /**
     * An OK request result is applied only when its first argument equals waitSrc. A moderation
     * event recomputes the badge from obj, which setData must have set.
     */
    override fun handle(event: Int, args: Any?) {
        if (RequestUrlCached.hasOKEvent(event)) {
            RequestUrlCached.getResultFromParam(args).run {
                if (waitSrc == this.args.getOrNull(0)) {
                    setCheck(this.data as DataResultDynamic)
                }
            }
        } else if (IModerateReceiptHelper.eventModeration == event) {
            val post = obj.post
            if (post.kickbacks?.status_id == 1) {
                // Status 1 shows no badge, as in setData
                drawerStatus = null
                parent.invalidate()
            } else (helperModerate?.getReplacedStatusName(post) ?: post.kickbacks?.status_name)?.let {
                drawerStatus = StatusBadgeDrawer(it)
                parent.invalidate()
            }
        }
    }
}
