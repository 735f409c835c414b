/*
 * Builds a fixed-height row of three equal cards that start picking media for a receipt: camera or
 * video, a product from the market, or the gallery. Each path builds a ReceiptMedia and passes it
 * to the constructor's callback. Camera, video and gallery picks share one selector, whose result
 * handler copies the picked bitmap's size and an optional upload preview. The market pick fills in
 * a description, a goods id and a fixed size instead. The camera card layers a drawn icon over an
 * optional helper view, and the gallery card previews up to four recent files in a 2x2 grid.
 */
package com.session.add_receipt

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.text.Layout
import android.view.View
import android.widget.RelativeLayout
import com.session.core.activity.pickimage.DataItemFile
import com.session.core.activity.pickimage.UIScreenLastFiles
import com.session.core.drawable.BitmapPaintGetter
import com.session.core.extensions.StaticLayoutWrapper
import com.session.core.extensions.click
import com.session.core.extensions.displayWidth
import com.session.core.extensions.drawCenterXY
import com.session.core.extensions.elevationSafe
import com.session.core.extensions.getMeasureSpec
import com.session.core.extensions.getStr
import com.session.core.extensions.setClipToOutlineSafe
import com.session.core.extensions.setWH
import com.session.core.extensions.showSelector
import com.session.core.extensions.wrap
import com.session.core.interfaces.IMarketHelper
import com.session.core.interfaces.IZxingHelper
import com.session.core.ui.ResourceImageLayout
import com.session.core.utils.BitmapHelper
import com.session.core.utils.PermissionHelper
import com.session.core.utils.PickFileHelper
import com.session.core.utils.PickFileParamsBuilder
import com.session.core.utils.createPickFileSelectorData
import com.session.core.utils.pickCustom
import com.session.core.utils.pickFromCamera
import com.session.core.utils.pickFromGallery
import com.session.core.utils.pickFromVideoCamera
import com.garraria.DrawableUtils
import com.garraria.ImageDrawer
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.ThreadHelper
import com.garraria.modules.Helpers
import com.garraria.shorts.LPR

class UIItemAddReceiptFilePicker(
    context: Context,
    private val storeId: Int,
    private val sidePadding: Int = RealSizes.d16,
    private val betweenPadding: Int = RealSizes.d10,
    private val topPadding: Int = RealSizes.d10,
    private val bottomPadding: Int = RealSizes.d8,
    private val callback: (ReceiptMedia) -> Unit,
) : RelativeLayout(context) {

    companion object {
        private val titleHeight = RealSizes.d30
        private const val imageWidthConst = 800
    }

    /**
     * Screen width minus two side paddings and two gaps, split three ways; e.g. width 1080, side
     * 48, gap 30 gives (1080 - 156) / 3 = 308.
     */
    private val itemWidth = (displayWidth - (sidePadding + betweenPadding) * 2) / 3
    /**
     * Cards are 10% taller than wide, truncated: 308 * 1.1 = 338.8 becomes 338.
     */
    private val itemHeight = (itemWidth * 1.1f).toInt()
    private val cameraView = CameraContainer(context)

    /**
     * Height is forced to one card plus top and bottom padding whatever the parent asks, while the
     * width spec is passed through unchanged.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, getMeasureSpec(itemHeight + topPadding + bottomPadding))
    }

    init {
        // Picked images are limited through maxDimension(imageWidthConst), and the builder accepts
        // any file kind.
        val paramsBuilder = PickFileParamsBuilder.any().maxDimension(imageWidthConst)
        val customTitle = getStr("post_edit_from_market")
        // The second card reaches this entry through pickCustom with the same customTitle, so both
        // must use the identical string.
        paramsBuilder.addCustomItem(customTitle) {
            // With no IMarketHelper registered, tapping the market card does nothing.
            val marketHelper = Helpers.get(IMarketHelper::class.java) ?: return@addCustomItem
            marketHelper.pickProduct(context, storeId) { result ->
                val description = result.getString(null, "name")
                val previewUrl = marketHelper.getPhoto(result)
                // A missing photo falls back to a placeholder built from the product name.
                val media = ReceiptMedia(previewUrl ?: BitmapHelper.getPlaceholder(description ?: "")).also {
                    it.description = description
                    it.goodsId = result.getInteger(null, "id")
                    // No bitmap is loaded on this path, so the size is fixed at 400x300 rather
                    // than read from an image.
                    it.width = 400
                    it.height = 300
                }
                callback(media)
            }
        }
        // This one result handler serves the camera, video and gallery picks alike.
        val selector = createPickFileSelectorData(paramsBuilder.resultUrl { data, url ->
            val media = ReceiptMedia(url)
            // The preview URL is set only when the upload carries a previewKey, otherwise it stays
            // null.
            media.previewUrl = data.upload?.previewKey?.let { PickFileHelper.getMultipartDownloadUrl(it) }
            media.width = data.bitmap.width
            media.height = data.bitmap.height
            callback(media)
        })
        // First card sits at the left side padding; tapping it opens a two-entry chooser.
        addView(UIItemCard(context, getStr("post_edit_from_camera"), itemWidth, cameraView) {
            listOf(getStr("from_camera"), getStr("pick_video")).showSelector(
                context,
                getStr("post_edit_from_camera")
            ) {
                // Index 0 is the first entry, from_camera; any other index starts video capture.
                if (it == 0) selector.pickFromCamera() else selector.pickFromVideoCamera()
            }
        }, LPR.create(itemWidth, itemHeight).margins(sidePadding, topPadding).get())

        // Second card starts one card and one gap further right: with the numbers above, 48 + 308
        // + 30 = 386.
        addView(
            UIItemCard(
                context, getStr("post_edit_from_market"), itemWidth, ResourceImageLayout(context).apply { setResource("ic_category_favorites_png", true) }
            ) { selector.pickCustom(customTitle) },
            LPR.create(
                itemWidth, itemHeight
            ).margins(sidePadding + itemWidth + betweenPadding, topPadding).get()
        )

        // Third card starts at 386 + 308 + 30 = 724 and ends at 1032, leaving 48 on the right to
        // match the side padding.
        addView(
            UIItemCard(context, getStr("from_gallery"), itemWidth, UISubviewDCIM(context)) {
                selector.pickFromGallery()
            }, LPR.create(
                itemWidth, itemHeight
            ).margins(sidePadding + itemWidth + betweenPadding + itemWidth + betweenPadding, topPadding).get()
        )
    }

    /**
     * Children stack in add order, so the optional helper view lies underneath and the icon is
     * drawn on top of it.
     */
    private class CameraContainer(private val ctx: Context) : RelativeLayout(ctx) {

        init {
            setWillNotDraw(false)
            // The helper view is added only when IZxingHelper is registered and returns a view.
            Helpers.get(IZxingHelper::class.java)?.createView(ctx)?.let { view ->
                addView(view, LPR.create().get())
            }
            addView(CameraIconView(ctx), LPR.create().get())
        }

        private class CameraIconView(private val ctx: Context) : View(ctx) {

            /**
             * Both getters load the same icon, one tinted white and one black, so it stays visible
             * on light or dark content.
             */
            private val getterWhite = BitmapPaintGetter(this).setResource("add_photo_2_svg", RealSizes.d60, Color.WHITE)
            private val getterBlack = BitmapPaintGetter(this).setResource("add_photo_2_svg", RealSizes.d60, Color.BLACK)

            override fun onDraw(canvas: Canvas) {
                super.onDraw(canvas)
                val size = RealSizes.d46
                val r = Paints.Rect
                // Centres a 46-unit square in the view; Paints.Rect is a shared rect, so it is
                // reset on every draw.
                r.setWH((measuredWidth - size) / 2, (measuredHeight - size) / 2, size, size)
                getterBlack.bitmap?.let { bitmap ->
                    ImageDrawer.DrawImage(canvas, bitmap, r, false)
                }
                // The white icon is drawn one pixel up-left over the black one as a shadow
                r.offset(-1, -1)
                getterWhite.bitmap?.let { bitmap ->
                    ImageDrawer.DrawImage(canvas, bitmap, r, false)
                }
            }
        }
    }

    class UIItemCard(ctx: Context, title: CharSequence, private val itemWidth: Int, view: View?, listener: () -> Unit) : RelativeLayout(ctx) {

        private val slTitle: StaticLayoutWrapper

        init {
            // The title is laid out once here via trimChars against a width of 1.5 times the card
            // width, then wrapped for drawing.
            val sl = ImageDrawer.trimChars(title, Layout.Alignment.ALIGN_CENTER, 1, Paints.GetPaint("OpenSans-SemiBold.ttf", 14, Color.BLACK), (itemWidth * 1.5f).toInt())
            slTitle = sl.wrap()

            background = DrawableUtils.Round(Color.WHITE, RealSizes.f8)
            setClipToOutlineSafe(true)
            elevationSafe(RealSizes.f6)

            view?.let {
                // The content view stops titleHeight above the bottom, leaving a strip where
                // onDraw paints the title.
                addView(it, LPR.create().marginBottom(titleHeight).get())
            }

            // An empty full-size view added last lies above the content view and takes every tap
            // on the card.
            addView(View(ctx).apply { click { listener.invoke() } }, LPR.create().get())
        }

        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)

            // Paints the title into the bottom strip left free above, centred on the card's
            // middle.
            slTitle.drawCenterXY(canvas, measuredWidth / 2, titleHeight, measuredHeight - titleHeight, itemWidth)
        }
    }

    class UISubviewDCIM(context: Context) : View(context) {

        private val getter1 = BitmapPaintGetter(this)
        private val getter2 = BitmapPaintGetter(this)
        private val getter3 = BitmapPaintGetter(this)
        private val getter4 = BitmapPaintGetter(this)

        private val getters = arrayOf(getter1, getter2, getter3, getter4)

        init {
            // Without read-storage permission nothing loads and the grid stays blank.
            PermissionHelper.checkPermission(context, android.Manifest.permission.READ_EXTERNAL_STORAGE) { result ->
                if (result) {
                    // The local carries the list from the first block, which fills it, to the
                    // second, which reads it.
                    var lastFiles: ArrayList<DataItemFile>? = null
                    ThreadHelper.execute({
                        lastFiles = UIScreenLastFiles.createLastFilesList(true, false, 4)
                    }, {
                        // Getter i shows file i; getters past the end of the list are reset, e.g.
                        // with two files the third and fourth are cleared.
                        getters.forEachIndexed { index, bitmapPaintGetter ->
                            lastFiles?.getOrNull(index)?.also { lastFile ->
                                bitmapPaintGetter.setUrl(lastFile.name)
                            } ?: bitmapPaintGetter.reset()
                        }
                        // Redraws once all getters have their new sources.
                        invalidate()
                    })
                }
            }
        }

        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            val padding = RealSizes.d1
            // Two cells share the width with one padding gap between them: width 300, padding 3
            // gives (300 - 3) / 2 = 148.
            val elementWidth = (measuredWidth - padding) / 2
            val elementHeight = (measuredHeight - padding) / 2
            // Lay the last files out in a 2x2 grid
            getters.forEachIndexed { index, bitmapPaintGetter ->
                bitmapPaintGetter.bitmap?.let { bitmap ->
                    val xOffset = (elementWidth + padding) * (index % 2)
                    // Column is index % 2 and row is index / 2, so indexes 0 to 3 land at (0,0),
                    // (1,0), (0,1), (1,1).
                    val yOffset = (elementHeight + padding) * (index / 2)
                    // The shared rect is reset for each cell before drawing, and cells without a
                    // loaded bitmap are skipped.
                    val r = Paints.Rect
                    r.setWH(xOffset, yOffset, elementWidth, elementHeight)
                    ImageDrawer.DrawImage(canvas, bitmap, r, true)
                }
            }
        }
    }
}
