/*
 * Draws the store screen's collapsing header: a round avatar, a title block and an optional
 * loyalty/subtitle block, all interpolated between an expanded and a collapsed layout by the
 * scroll fractions that onDraw receives. setStoreData stores the store record and clears the
 * cached loyalty text; onDraw rebuilds the title and avatar source only when the store name or
 * folder changes. Built StaticLayouts are handed to BitmapPaintGetter instances, and their bitmaps
 * are what actually gets drawn. The shared Rect and RectF from Paints are reused as scratch space
 * throughout a single draw.
 */
package com.session.market.ui.store.main

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Path
import android.text.StaticLayout
import com.session.core.drawable.BitmapPaintGetter
import com.session.core.extensions.getStr
import com.session.core.extensions.notEmpty
import com.session.core.interfaces.DrawerDynamicHeaderManager
import com.session.core.interfaces.DynamicHeaderManagerDrawConst
import com.session.core.interfaces.IDynamicHeaderManager
import com.session.core.ui.shell.nav.UINavShell
import com.session.market.MarketBitmapHelper
import com.session.market.MarketDrawableIds
import com.garraria.CharsStyler
import com.garraria.Display
import com.garraria.ImageDrawer2
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.image.ResourceBitmaps
import com.garraria.updater.DataResultDynamic

class StoreHeaderManager(private val screen: UIScreenStoreV3, manager: IDynamicHeaderManager) :
    DrawerDynamicHeaderManager(manager) {
    companion object {
        /**
         * One Path reused on every draw, by every instance, to clip the avatar to a circle without
         * allocating.
         */
        private val pathAvatar = Path()
    }

    private val header = manager.header
    /**
     * Avatar geometry when expanded (kScroll = 1) is at start, and when collapsed (kScroll = 0) is
     * at end; endImgY centres the small icon in the top bar, status-bar padding included.
     */
    private val startImgW = RealSizes.d80
    private val startImgX = RealSizes.d16 + UIScreenStoreV3.padSide
    private val startImgY = RealSizes.d10 + UIScreenStoreV3.heightTop
    private val endImgW = RealSizes.d36
    private val endImgX = RealSizes.d16 + UIScreenStoreV3.padSide + RealSizes.d30
    private val endImgY = (UIScreenStoreV3.heightTop - endImgW + Display.topPadding) / 2

    /**
     * When false, a changed folder id no longer rebuilds the title; only a null layout or the -1
     * marker does.
     */
    var hasCache = true

    private val getterUserImageLogo = BitmapPaintGetter(header).setAnimation()
        .setRemoveImageAfterChangeSrc(false)
    /**
     * Set to false when a placeholder replaces a real image; this disables cropping and shows the
     * translucent backing circle.
     */
    private var imageCrop = true
    private var imageFolderCrop = true
    /**
     * -1 means the title was never built; null means it was last built outside any folder.
     */
    private var lastFolder: Int? = -1
    private val getterName = BitmapPaintGetter(header)
    private val getterCashbacks = BitmapPaintGetter(header)

    private var currentStoreName: String? = null
    private var slName: StaticLayout? = null
    private var slCashbacks: StaticLayout? = null
    private var lastKScroll = -1f
    private var data: DataResultDynamic? = null

    internal fun setStoreData(data: DataResultDynamic) {
        this.data = data
        currentStoreName = data.getString(null, "name")
        // Dropping the loyalty layout makes the next onDraw rebuild it from the new data.
        slCashbacks = null
        header.invalidate()
    }

    override fun onDraw(
        canvas: Canvas,
        shell: UINavShell,
        dhmdc: DynamicHeaderManagerDrawConst
    ) {
        var kScroll = dhmdc.kScroll
        var kAccScroll = dhmdc.kAccScroll
        // Maps the accumulated scroll to a fade: 1 gives 255, 0.15 gives 0, and anything lower
        // goes negative, which hides the loyalty text and the spinner.
        var alpha = ((kAccScroll * 300f) - 45).toInt()

        lastKScroll = kScroll
        val scr = manager.currentPageView
        val width = dhmdc.width
        val editMode = screen.isEditMode
        if (scr != null) {
            if (editMode) {
                // Edit mode pins the header fully collapsed and invisible, and because folderId
                // and h become null, it is treated as outside any folder.
                kAccScroll = 0f
                kScroll = 0f
                alpha = 0
            }
            // Each coordinate is a linear blend, e.g. kScroll 0.5 gives imgW = 80 + (36 - 80) *
            // 0.5 = 58 in RealSizes units; x follows kAccScroll instead.
            val x = (startImgX + (endImgX - startImgX) * (1f - kAccScroll))
            val y = (startImgY + (endImgY - startImgY) * (1f - kScroll))
            val imgW = (startImgW + (endImgW - startImgW) * (1f - kScroll))
            val actualEditMode = editMode.not()

            val folderId = if (actualEditMode)
                screen.showcaseScreen?.folderId else null

            val h = if (actualEditMode) {
                screen.showcaseScreen
            } else null
            val inFolder = h?.hasInStack() == true
            // Outside a folder, a store name that differs from the built title forces a rebuild,
            // which covers setStoreData being called with a new name.
            if (lastFolder == null && currentStoreName != slName?.text?.toString()) {
                slName = null
            }

            // Rebuild the title on first draw, or when the folder changed while the cache is in use
            if (slName == null || !((lastFolder == null || lastFolder != -1)
                        && (folderId == lastFolder || !hasCache))
            ) {
                lastFolder = folderId
                val text = if (inFolder) {
                    // Inside a folder the title becomes two lines: the folder name, then the store
                    // name, smaller and grey.
                    CharsStyler.create(h?.lastName ?: "")
                        .append("\n")
                        .append(
                            currentStoreName,
                            16, 0xffdddddd.toInt()
                        )
                        .get()
                } else {
                    currentStoreName
                }
                slName = ImageDrawer2.trimChars(
                    text, 2,
                    Paints.GetPaint("OpenSans-SemiBold.ttf", 18, Color.WHITE),
                    UIScreenStoreV3.widthUsed - RealSizes.d16 - startImgW - RealSizes.d32
                ).also { getterName.setStaticLayout(it) }
                if (inFolder) {
                    imageFolderCrop = true
                    // The avatar source is the folder image, else a placeholder built from the
                    // folder name.
                    val imageUrl = h?.lastImage ?: run {
                        imageFolderCrop = false
                        MarketBitmapHelper.getShowcasePlaceholder(h?.lastName ?: "")
                    }
                    getterUserImageLogo.setUrl(imageUrl)
                } else {
                    imageCrop = true
                    // Order of preference is logo, then icon, then a placeholder generated from
                    // the store name.
                    val imgUrl = data?.getString(null, "logo_image")
                        ?: data?.getString(null, "icon_image")
                        ?: run {
                            imageCrop = false
                            MarketBitmapHelper.getShowcasePlaceholder(data!!.getString("", "name"))
                        }
                    getterUserImageLogo.setUrl(imgUrl)
                }
            }

            // Stays null when all three fields are empty, so this check runs again on every frame.
            if (slCashbacks == null) {
                val kikl = (data?.getString(null, "kick_loyalty_settings"))
                    ?.notEmpty()
                val maxLoyal = (data?.getString(null, "kick_max_loyalty_settings"))
                    ?.notEmpty()
                val desc = ( data?.getString(null, "sub_title") )?.notEmpty()
                // Result looks like "cachback: X  kickbacks: Y" with the subtitle on a new line,
                // trimmed to 4 lines.
                if (kikl != null || maxLoyal != null || desc != null) {


                    val cs = CharsStyler.create()
                    if(kikl != null) {
                        cs.append(getStr("cachback") + ": " + kikl)
                    }

                    if (maxLoyal != null) {
                        if (kikl != null) cs.append("  ")
                        cs.append(getStr("kickbacks") + ": " + maxLoyal)
                    }

                    if(desc != null) {
                        if (kikl != null || maxLoyal != null) cs.append("\n")
                        cs.append(desc)
                    }


                    slCashbacks = ImageDrawer2.trimChars(cs.get(), 4,
                        Paints.GetPaint("OpenSans-Regular.ttf", 13, 0xffdddddd.toInt()),
                        UIScreenStoreV3.widthUsed - RealSizes.d16 - startImgW - RealSizes.d32).also {
                        slCashbacks = it
                        getterCashbacks.setStaticLayout(it)
                    }

                }
            }
            val cashbacks = slCashbacks

            val lImageCrop = if (inFolder) {
                imageFolderCrop
            } else {
                imageCrop
            }

            val bitmap = getterUserImageLogo.bitmap
            val r = Paints.Rect.apply {
                set(x.toInt(), y.toInt(), (x + imgW).toInt(), (y + imgW).toInt())
            }
            // A faint white disc sits behind placeholders and fills the slot while the real bitmap
            // is missing.
            if (!lImageCrop || bitmap == null) {
                val rectF = Paints.RectF.also {
                    it.set(x, y, x + imgW, y + imgW)
                }
                canvas.drawRoundRect(
                    rectF, rectF.width() / 2, rectF.height() / 2,
                    Paints.FillPaint.apply { color = 0x22FFFFFF }
                )
            }
            bitmap?.let {
                val path = pathAvatar
                path.reset()
                path.addCircle(
                    r.centerX().toFloat(), r.centerY().toFloat(),
                    r.height() / 2f, Path.Direction.CW
                )
                canvas.apply {
                    save()
                    clipPath(path)
                    ImageDrawer2.DrawImage(
                        this, it, r, lImageCrop, true,
                        getterUserImageLogo.getAnimationAlpha(),
                        false
                    )
                    restore()
                }
            }
            canvas.save()
            val x1 = x + imgW + RealSizes.f12 + RealSizes.f4 * kScroll
            // Right edge of the drawn title, 0 when nothing was drawn
            var right = getterName.bitmap?.let {
                // The bitmap is rendered at lastSlscale, so dividing gives its size in layout
                // units.
                val w = (it.width / getterName.lastSlscale).toInt()
                val h = (it.height / getterName.lastSlscale).toInt()
                // Vertically centres the title plus the loyalty block against the expanded avatar,
                // e.g. (80 - (40 + 5 + 24)) / 2 = 5.5.
                val y = startImgY +
                        (startImgW - ((if (cashbacks != null) cashbacks.height + RealSizes.d5 else 0) + h)) / 2

                val wavailable = width - shell.getRightIconsOffset() - (endImgX + endImgW + RealSizes.f12)

                // When collapsed, the title is shrunk to 90%, or more if needed, so it fits
                // between the icon and the shell's right icons.
                val scaleW =
                    if (wavailable < w * 0.9f) wavailable / w else 0.9f

                canvas.translate(
                    x1,
                    y + (endImgY + (endImgW - h * 0.9f) / 2 - y) * (1f - kScroll)
                )
                canvas.save()
                // The scale is 1 at kScroll = 1 and reaches scaleW × 0.9 at kScroll = 0.
                canvas.scale(
                    (scaleW - 1f) * (1f - kScroll) + 1f,
                    (0.9f - 1f) * (1f - kScroll) + 1f
                )
                r.set(0, 0, w, h)
                ImageDrawer2.DrawImage(canvas, it, r, false)
                canvas.restore()


                // Right edge uses the unscaled width, so when collapsed it overestimates the drawn
                // edge.
                w + x1
            } ?: 0f


            val bitmapCashbacks = if (cashbacks != null && alpha > 0)
                getterCashbacks.bitmap else null
            if (cashbacks != null && alpha > 0 && bitmapCashbacks != null) {
                // Still inside the title's translation, so the loyalty block starts just under the
                // title layout.
                canvas.translate(0f, (slName?.height ?: 0) + RealSizes.f5)
                // Width keeps the bitmap's aspect ratio at layout height, e.g. height 40 with a
                // 300×60 bitmap gives 200.
                val w = cashbacks.height * bitmapCashbacks.width / bitmapCashbacks.height
                r.set(0, 0, w, cashbacks.height)
                ImageDrawer2.DrawImage(
                    canvas, bitmapCashbacks, r, false, true,
                    alpha, false
                )
                right = maxOf(right, x1 + r.width())
            }


            canvas.restore()



            if (alpha > 0 && right != 0f && !inFolder) {
                val sizespin = RealSizes.d20
                // Clamps the arrow so it always fits inside the header's right margin.
                right = minOf(right, width - sizespin - RealSizes.f30)
                val bitmap =
                    ResourceBitmaps.get(MarketDrawableIds.ic_spinner_arrow)
                val x3 = (right + RealSizes.d16).toInt()
                // The arrow sits 16 units right of the text and is vertically centred on the
                // current avatar.
                val y3 = (y + (imgW - sizespin) / 2).toInt()
                r.set(x3, y3, x3 + sizespin, y3 + sizespin)
                ImageDrawer2.DrawImage(
                    canvas, bitmap, r, false, true, alpha,
                    false
                )

            }
        }
    }

}
