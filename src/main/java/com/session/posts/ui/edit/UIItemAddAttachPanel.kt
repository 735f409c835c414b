/*
 * Builds a panel with three cards in one row for attaching media to a post: camera photo or video,
 * a market product, and a gallery file. An optional info text sits above the row. Every card is a
 * UIItemCard, which shows a preview view with a title strip under it and has a transparent overlay
 * on top that takes taps. All picks go through one launcher made from a PickFileParamsBuilder.
 * Each result becomes a MediaAttachment that is passed to callback. The market pick reads storeId
 * when it is tapped, so storeId can be changed after the panel is built.
 */
package com.session.posts.ui.edit

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.text.Layout
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.session.core.activity.pickimage.DataItemFile
import com.session.core.activity.pickimage.UIScreenLastFiles
import com.session.core.drawable.BitmapPaintGetter
import com.session.core.extensions.drawCenterXY
import com.session.core.extensions.elevationSafe
import com.session.core.extensions.getDisplayWidth
import com.session.core.extensions.getStr
import com.session.core.extensions.setClipToOutlineSafe
import com.session.core.extensions.setWH
import com.session.core.extensions.click
import com.session.core.extensions.showSelector
import com.session.core.extensions.wrap
import com.session.core.interfaces.IMarketHelper
import com.session.core.interfaces.IZxingHelper
import com.session.core.ui.ResourceImageLayout
import com.session.core.ui.shell.setExcludeKeyboardCloser
import com.session.core.utils.BitmapHelper
import com.session.core.utils.PaintsSessia
import com.session.core.utils.PermissionHelper
import com.session.core.utils.PickFileHelper
import com.session.core.utils.PickFileParamsBuilder
import com.session.core.utils.createPickFileSelectorData
import com.session.core.utils.medium
import com.session.core.utils.pickCustom
import com.session.core.utils.pickFromCamera
import com.session.core.utils.pickFromGallery
import com.session.core.utils.pickFromVideoCamera
import com.session.core.utils.regular
import com.garraria.DrawableUtils
import com.garraria.ImageDrawer2
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.ThreadHelper
import com.garraria.chars
import com.garraria.modules.Helpers
import com.garraria.shorts.LPR

@SuppressLint("ViewConstructor", "SetTextI18n")
class UIItemAddAttachPanel(
    context: Context,
    var storeId: Int? = null,
    sideMargin: Int = RealSizes.d16,
    gap: Int = RealSizes.d10,
    topMargin: Int = RealSizes.d10,
    bottomMargin: Int = RealSizes.d8,
    private val callback: (MediaAttachment) -> Unit
) : RelativeLayout(context) {
    /**
     * Shows up to four of the latest files in a 2x2 grid. Files load only if the
     * READ_EXTERNAL_STORAGE check succeeds; otherwise the getters are never set and nothing is
     * drawn.
     */
    class UISubviewDCIM(context: Context) : View(context) {
        private val getter1 = BitmapPaintGetter(this)
        private val getter2 = BitmapPaintGetter(this)
        private val getter3 = BitmapPaintGetter(this)
        private val getter4 = BitmapPaintGetter(this)
        private val getters = arrayOf(getter1, getter2, getter3, getter4)

        init {
            PermissionHelper.checkPermissionResult(
                context,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) {
                if (it.isSuccess) {
                    // This is a var so the background lambda can assign it and the second lambda
                    // can read it afterwards.
                    var photos: ArrayList<DataItemFile>? = null

                    // Load the latest files in background, then apply them to the 2x2 preview grid
                    ThreadHelper.execute(
                        { photos = UIScreenLastFiles.createLastFilesList(true, false, 4) },
                        {
                            // A slot with no file at its index is reset, which clears any image
                            // left from before.
                            getters.forEachIndexed { index, getter ->
                                val url = photos?.getOrNull(index)
                                if (url != null) {
                                    getter.setUrl(url.name)
                                } else getter.reset()
                            }
                            invalidate()
                        }
                    )
                }
            }
        }

        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)

            val margin = RealSizes.d1
            // The one-unit margin is taken out before halving. For example, width 201 with margin
            // 1 gives 100-wide cells whose left edges are at 0 and 101.
            val itemWidth = (measuredWidth - margin) / 2
            val itemHeight = (measuredHeight - margin) / 2

            getters.forEachIndexed { index, getter ->
                val bitmap = getter.bitmap
                if (bitmap != null) {
                    // index / 2 picks the row and index % 2 picks the column, so index 3 draws in
                    // the lower-right cell.
                    val itemTop = (itemHeight + margin) * (index / 2)
                    val itemLeft = (itemWidth + margin) * (index % 2)
                    val dst = Paints.Rect
                    dst.setWH(itemLeft, itemTop, itemWidth, itemHeight)
                    ImageDrawer2.DrawImage(canvas, bitmap, dst, true)
                }
            }
        }
    }

    /**
     * The child view fills everything except a bottom strip of titleHeight, and the title is drawn
     * inside that strip.
     */
    class UIItemCard(
        context: Context,
        title: CharSequence,
        private val itemWidth: Int,
        view: View?,
        listener: () -> Unit
    ) : RelativeLayout(context) {
        /**
         * The title is trimmed to a width of 1.5 times itemWidth, so an itemWidth of 100 gives
         * 150.
         */
        private val slTitle = ImageDrawer2.trimChars(
            title,
            Layout.Alignment.ALIGN_CENTER,
            1,
            Paints.GetPaint("OpenSans-SemiBold.ttf", 14, Color.BLACK),
            (itemWidth * 1.5f).toInt()
        ).wrap()

        init {
            setExcludeKeyboardCloser()
            background = DrawableUtils.Round(-1, RealSizes.f8)
            setClipToOutlineSafe(true)
            elevationSafe(RealSizes.f6)

            // The bottom margin keeps the preview out of the title strip.
            if (view != null) addView(view, LPR.create().marginBottom(titleHeight).get())

            // This view is added last, so it sits above the preview and gets the click no matter
            // what the preview contains.
            addView(View(context).apply { click { listener() } }, LPR.create().get())
        }

        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)

            // The title is placed in the strip that starts at measuredHeight - titleHeight.
            slTitle.drawCenterXY(
                canvas,
                measuredWidth / 2,
                titleHeight,
                measuredHeight - titleHeight,
                itemWidth
            )
        }
    }

    /**
     * Draws the add-photo icon centred, at size d46, on top of the camera card.
     */
    private class AddPhotoView(context: Context) : View(context) {
        private val getterWhite = BitmapPaintGetter(this).setResource("add_photo_2_svg", RealSizes.d60, Color.WHITE)
        private val getterBlack = BitmapPaintGetter(this).setResource("add_photo_2_svg", RealSizes.d60, Color.BLACK)

        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)

            val size = RealSizes.d46
            val dst = Paints.Rect
            dst.setWH(
                (measuredWidth - size) / 2,
                (measuredHeight - size) / 2,
                size,
                size
            )

            getterBlack.bitmap?.let {
                ImageDrawer2.DrawImage(
                    canvas,
                    it,
                    dst,
                    false
                )
            }

            // White icon drawn over the black one, shifted by one pixel as a shadow
            dst.offset(-1, -1)
            getterWhite.bitmap?.let {
                ImageDrawer2.DrawImage(
                    canvas,
                    it,
                    dst,
                    false
                )
            }
        }
    }

    companion object {
        /**
         * Kept in the companion object so the nested UIItemCard can use it for its title strip.
         */
        private val titleHeight = RealSizes.d30
    }

    /**
     * Display width minus two side margins and two gaps, split into three. For example, 1080 with
     * side 48 and gap 30 gives (1080 - 156) / 3 = 308, and itemHeight becomes 338.
     */
    private val itemWidth = (getDisplayWidth() - (sideMargin + gap) * 2) / 3
    private val itemHeight = (itemWidth * 1.1f).toInt()

    /**
     * This is null when no IZxingHelper is registered. The camera card then shows only the black
     * background and the icon.
     */
    private val cameraPreview =
        Helpers.get(IZxingHelper::class.java)?.createView(context)

    private val cameraView = object : RelativeLayout(context) {
        init {
            setBackgroundColor(Color.BLACK)
            setWillNotDraw(false)
            // The preview is added before AddPhotoView, so the icon is drawn over it.
            cameraPreview?.let { addView(it, LPR.create().get()) }
            addView(AddPhotoView(context), LPR.create().get())
        }
    }

    private val textInfo = TextView(context).apply {
        PaintsSessia.SetBlack(this, 14)
        val ratingText = getStr("post_editor_rating_text")
        // Numbers in the text are drawn medium, the rest regular
        val spans = chars()
        var start = 0
        // Text between numbers is regular and each number is medium. "Get 5 or 10" gives "Get "
        // regular, "5" medium, " or " regular, "10" medium.
        for (match in Regex("\\d+").findAll(ratingText)) {
            spans.regular().text(ratingText.substring(start, match.range.first))
            spans.medium().text(match.value)
            // Moves start to just past the match, so the next regular run starts there.
            start = match.range.last + 1
        }
        // Adds the text after the last number. If the text has no numbers, this is the whole
        // string.
        if (ratingText.length > start) {
            spans.regular().text(ratingText.substring(start, ratingText.length))
        }
        setText(spans)
    }

    init {
        val builder = PickFileParamsBuilder.any().maxDimension(800)
        val marketTitle = getStr("post_edit_from_market")
        // This custom item is registered under marketTitle. The market card opens it with
        // pickCustom(marketTitle), so both must use the same string.
        builder.addCustomItem(marketTitle) {
            val marketHelper = Helpers.get(IMarketHelper::class.java)
            if (marketHelper != null) {
                // If no IMarketHelper is registered, the tap does nothing. storeId is read here,
                // at tap time.
                marketHelper.pickProduct(context, this@UIItemAddAttachPanel.storeId) { product ->
                    val name = product.getString(null, "name")
                    // If the product has no photo, a placeholder is built from the name, using ""
                    // when the name is null. The size is fixed at 400x300 instead of being
                    // measured.
                    callback(MediaAttachment(marketHelper.getPhoto(product) ?: BitmapHelper.getPlaceholder(name ?: ""))
                        .apply {
                            description = name
                            goodsId = product.getInteger(null, "id")
                            width = 400
                            height = 300
                        })
                }
            }
        }
        // This one launcher is shared by all three cards.
        val launcher = createPickFileSelectorData(
            builder.resultUrl { data, url ->
                callback(MediaAttachment(url).apply {
                    // previewUrl stays null when there is no upload or no preview key.
                    previewUrl = data.upload?.previewKey?.let { PickFileHelper.getMultipartDownloadUrl(it) }

                    // The size comes from the picked bitmap, not from the url.
                    width = data.bitmap.width
                    height = data.bitmap.height
                })
            }
        )

        addView(
            textInfo,
            LPR.createMW()
                .margins(sideMargin, 0, sideMargin)
                .get()
        )

        // First column, at the left side margin. Only this card sets a bottom margin. All three
        // cards share the same top and height, so this margin sets the space under the row.
        addView(
            UIItemCard(
                context,
                getStr("post_edit_from_camera"),
                itemWidth,
                cameraView
            ) {
                listOf(getStr("from_camera"), getStr("pick_video")).showSelector(
                    context,
                    getStr("post_edit_from_camera")
                ) {
                    // Choice 0 opens the photo camera. Any other choice opens the video camera.
                    when (it) {
                        0 -> launcher.pickFromCamera()
                        else -> launcher.pickFromVideoCamera()
                    }
                }
            },
            LPR.create(itemWidth, itemHeight)
                .below(textInfo)
                .marginBottom(bottomMargin)
                .margins(sideMargin, topMargin)
                .get()
        )

        addView(
            UIItemCard(
                context,
                getStr("post_edit_from_market"),
                itemWidth,
                ResourceImageLayout(context).apply { setResource("ic_category_favorites_png", true) }
            ) {
                launcher.pickCustom(marketTitle)
            },
            LPR.create(itemWidth, itemHeight)
                .below(textInfo)
                .margins(sideMargin + itemWidth + gap, topMargin)
                .get()
        )

        addView(
            UIItemCard(
                context,
                getStr("from_gallery"),
                itemWidth,
                UISubviewDCIM(context)
            ) {
                launcher.pickFromGallery()
            },
            LPR.create(itemWidth, itemHeight)
                .below(textInfo)
                .margins(sideMargin + itemWidth + gap + itemWidth + gap, topMargin)
                .get()
        )
    }

    /**
     * Passes the call to the camera preview, and does nothing when there is none.
     */
    fun prepareForReuse() {
        cameraPreview?.prepareForReuse()
    }

    fun showInfo(visible: Boolean) {
        // GONE frees the text's space, so the cards, which are laid out below it, move up.
        textInfo.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
