/*
 * Draws the header row of a compact post item and handles taps on it: a round logo on the left, a
 * styled text block with the title, an optional community, an optional category and a relative
 * date, a counter badge after the last text line, and an optional menu icon on the right. setData
 * must run first. It fills the text fields, clears the cached layout and requests a new size.
 * calculateHeight then builds the StaticLayout once, and draw paints it and records the tap
 * rectangles rectImage and rectMenu. onClick tests those rectangles to open a user or community
 * URL or to show a menu, and community titles go into the shared mapCommunityNames before
 * navigation.
 */
package com.session.posts.ui

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.util.SparseArray

import com.session.core.AppConst
import com.session.core.runUrl
import com.session.core.data.DataPost
import com.session.core.data.DataPosts
import com.session.core.drawable.BitmapPaintGetter
import com.session.core.extensions.drawCenterY
import com.session.core.extensions.getStr
import com.session.core.extensions.showSelector
import com.session.core.extensions.StaticLayoutWrapper
import com.session.core.extensions.wrap
import com.session.core.interfaces.counters
import com.session.core.interfaces.ISupportHelper
import com.session.core.interfaces.IUnsubscribesHelper
import com.session.core.ui.DataItemSmallDrawer
import com.session.core.ui.UIItemSmall
import com.session.core.utils.CheckNewDataHelper
import com.session.core.utils.DateFormats
import com.session.core.utils.Tests
import com.garraria.CharsStyler
import com.garraria.ImageDrawer2
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.modules.Helpers

import kotlin.math.max

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class SmallDrawerPostTitle(parent: UIItemSmall) : DataItemSmallDrawer(parent) {

    companion object {
        private val offsetTitleTop = RealSizes.intSize8
        private val offsetTitleBottom = RealSizes.intSize8
        private val sizeLogo = RealSizes.intSize40
        private val paddingImageH = RealSizes.intSize16
        private val paddingImageV = RealSizes.intSize8
        /**
         * The text column starts right of the logo, with padding on both sides. For example, a 40
         * px logo and 16 px padding give 16 + 16 + 40 = 72.
         */
        private val offsetTitleLeft = sizeLogo + paddingImageH + paddingImageH

        /**
         * This is shared by all instances and keyed by community id. runCommunity fills it just
         * before opening a community URL.
         */
        val mapCommunityNames = SparseArray<String>()

        private fun runCommunity(parent: SmallDrawerPostTitle) {
            // Returns without navigating when the post has no community or the community has no
            // id.
            val id = parent.post.community?.id?.toInt() ?: return
            // For id 27 no title is stored and no URL is opened.
            if (id != 27) {
                parent.post.community?.title?.let {
                    mapCommunityNames.put(id, it)
                }
                "/community/$id".runUrl()
            }
        }

        private fun runUser(parent: SmallDrawerPostTitle) {
            // Opens the user page only when the post has a user with a non-null id.
            parent.post.user?.id?.toInt()?.let {
                "/user/$it".runUrl()
            }
        }
    }

    /**
     * The cached layout; null means calculateHeight rebuilds it. Only setData resets it to null.
     */
    private var slTitle: StaticLayoutWrapper? = null
    /**
     * Space kept free on the right for the menu icon. setData sets it before the layout width is
     * computed.
     */
    private var offsetTitleRight = 0
    /**
     * draw and onClick read post, so setData must be called before either of them.
     */
    private lateinit var post: DataPost
    private val getter = BitmapPaintGetter(parent)
    private val getterMenu = BitmapPaintGetter(parent)
        .setResource("profile_menu_png", RealSizes.floatSize20, Color.BLACK)
    private var fonttypeface = ""
    private var titleText = ""
    private var dateText: CharSequence = ""
    private var rectImage = Rect()
    private var rectMenu = Rect()
    private var showMenuButton = false

    private val helperUnsubscribes = Helpers.get(IUnsubscribesHelper::class.java) //Подписки
    private val helperSupport = Helpers.get(ISupportHelper::class.java) //Поддержка
    private val drawableCounter = counters.createDrawableCounterItemPoint(parent)

    private var categoryText: String? = null
    private var communityText: String? = null


    override fun calculateHeight(width: Int): Int {


        // The layout is built once per setData. A later width change does not rebuild it, because
        // only setData clears slTitle.
        if (slTitle == null) {
            val builder =
                CharsStyler.create().append(
                    titleText, 14, fonttypeface, Color.BLACK
                ).append("\n")


            //community
            communityText?.let { str ->
                builder.append(str, 12, 0xFF9266E4.toInt())
                // A community name of 25 or more characters pushes the rest onto a new line; a
                // shorter one is followed by a bullet on the same line.
                if (str.length >= 25) {
                    builder.appendWithSize("\n", 14)
                } else {
                    builder.appendWithSize(" • ", 12)
                }
            }
            //category
            categoryText?.let { str ->

                val color = try {
                    // A missing color, or one that parseColor rejects by throwing, falls back to
                    // AppConst.ColorButton.
                    post.category?.color?.let {
                        Color.parseColor(it)
                    }
                } catch (e: Throwable) {
                    null
                } ?: AppConst.ColorButton
                builder.append(str, 12, color).appendWithSize(" • ", 12)
            }
            //date
            builder.append(
                dateText, 12, 0xFFAAAAAA.toInt()
            ).appendWithSize(" ", 15)

            // The wrap width leaves out the logo column and the right reserve. For example, a
            // width of 400 minus 72 minus 45 gives 283.
            val sl = Paints.GetSL(
                builder.get(),
                width - offsetTitleLeft - offsetTitleRight,
                fonttypeface,
                14, Color.BLACK
            )
            slTitle = sl.wrap()
        }
        // The row takes the taller of the logo block and the text block; draw centers each of them
        // vertically.
        val h1 = paddingImageV + sizeLogo + paddingImageV;
        val h2 = slTitle!!.run { height + offsetTitleTop + offsetTitleBottom }
        return max(h1, h2)
    }

    override fun draw(canvas: Canvas, data: UIItemSmall.DataItemSmall) {
        val rect = Paints.Rect
        // Paints a thin strip across the full width at the top as a separator.
        rect.set(0, 0, measuredWidth, RealSizes.intSize2)
        val paint = Paints.FillPaint
        paint.color = 0xFFF5FAFF.toInt()
        canvas.drawRect(rect, paint)

        slTitle?.apply {
            drawCenterY(canvas, offsetTitleLeft, measuredHeight)
            // An empty layout gives -1 here, so no counter is drawn.
            val line = lineCount - 1
            if (line > -1) {
                val x =
                    (offsetTitleLeft + staticLayout.getLineWidth(line) + RealSizes.intSize5).toInt()

                val top = staticLayout.getLineTop(line)
                val bot = staticLayout.getLineBottom(line)
                // Centers the counter on the last line. For example, a height of 100 with a layout
                // height of 60 gives an offset of 20. A line top of 40 and bottom of 60 with a
                // counter height of 12 give 20 + 40 + 4, plus intSize1.
                val y = (measuredHeight - height) / 2 + top + (bot - top - drawableCounter.intrinsicHeight) / 2 +RealSizes.intSize1

                drawableCounter.drawAndRead(canvas, x, y)

            }
        }

        val top = (measuredHeight - sizeLogo) / 2
        rect.set(paddingImageH, top, paddingImageH + sizeLogo, top + sizeLogo)

        // A colored circle is drawn only when the post has a color; a radius of half the width
        // turns the rounded rect into a circle.
        val color = post.color?.toInt()
        if (color != null) {
            val c = rect.width() / 2f
            val rectF = Paints.RectF
            rectF.set(rect)
            paint.color = color
            canvas.drawRoundRect(rectF, c, c, paint)
        }

        getter.bitmap?.let { bitmap ->
            if (post.is_show_author != true) {
                val off = RealSizes.intSize6
                rect.set(rect.left + off, rect.top + off, rect.right - off, rect.bottom - off)
            }
            canvas.save()
            canvas.clipPath(Paints.ClipCircle(rect))
            ImageDrawer2.DrawImage(canvas, bitmap, rect, true)
            canvas.restore()
        }
        // The profile or community tap area covers the logo plus the text layout width, over the
        // full height.
        rectImage.set(0, 0, offsetTitleLeft + (slTitle?.width ?: 0), measuredHeight)

        if (showMenuButton) {
            getterMenu.bitmap?.let { bitmap ->
                val size = RealSizes.intSize40
                val off = RealSizes.intSize8
                val top = (measuredHeight - size) / 2
                // The icon box is intSize40 wide and sits intSize5 from the right edge. The bitmap
                // is inset by intSize8, but rectMenu keeps the full box for taps.
                val left = measuredWidth - RealSizes.intSize5 - size
                val right = left + size
                val bottom = top + size
                rect.set(left + off, top + off, right - off, bottom - off)
                rectMenu.set(left, top, right, bottom)
                ImageDrawer2.DrawImage(canvas, bitmap, rect, false)
            }
        }

    }

    /**
     * Always returns true, so every tap is consumed, even outside both areas.
     */
    override fun onClick(x: Float, y: Float): Boolean {

        val ix = x.toInt()
        val iy = y.toInt()

        if (rectImage.contains(ix, iy)) {
            val isShowingAuthor = post.is_show_author == true
            val hasCommunity = post.community != null && post.order == null
            if (isShowingAuthor) {
                // In author mode, a tap right of the logo edge opens the community, but only if
                // there is a community and post.order is null. A tap on the logo, or with no
                // community, opens the user.
                if (hasCommunity && ix >= paddingImageH + sizeLogo) {
                    runCommunity(this)
                } else {
                    runUser(this)
                }
            } else {
                runCommunity(this)
            }
        } else {
            if (showMenuButton && rectMenu.contains(ix, iy)) {
                // Collects the unsubscribe items first and then the support item. If the list is
                // empty, no selector is shown.
                GlobalScope.launch(Dispatchers.Main) {
                    val list = arrayListOf<Pair<CharSequence, () -> Unit>>()
                    helperUnsubscribes?.createPostMenuList(parent, post)?.let { l ->
                        list.addAll(l)
                    }
                    helperSupport?.createPostMenuItem(parent, post)?.let { s ->
                        list.add(s)
                    }
                    if (list.isNotEmpty()) {
                        val listNames = list.map { it.first }
                        listNames.showSelector(
                            parent.context, getStr("chat_message_menu")
                        ) {
                            // getOrNull ignores an index from the selector that falls outside the
                            // list.
                            list.getOrNull(it)?.second?.invoke()
                        }
                    }
                }
            }
        }
        return true
    }

    fun setData(post: DataPost) {
        // The rebuild is skipped when the new post has the same hashCode as the current one, so
        // the check depends on how DataPost defines hashCode.
        if (::post.isInitialized && post.hashCode() == this.post.hashCode()) return

        this.post = post
        slTitle = null
        if (Tests.PostAllFileAndAddon) {
            post.category = DataPosts.DataPostCategory().apply {
                name = "Категория"
                color = "#ff0000"
            }
        }
        categoryText = post.category?.name
        offsetTitleRight = RealSizes.intSize45
        fonttypeface = if (post.is_show_author == true)
            "OpenSans-SemiBold.ttf" else "OpenSans-Regular.ttf"
        // The title is the username in author mode and the community title otherwise. A null or a
        // thrown exception gives an empty string.
        titleText = try {
            if (post.is_show_author == true) {
                post.user?.username
            } else {
                post.community?.title
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
        ?: ""
        // Community text appears after the title only in author mode and only for posts without an
        // order.
        communityText =
            if ((post.order == null) && post.is_show_author == true) {
                post.community?.title
            } else null

        dateText = CheckNewDataHelper.createWithNewSymbol(
            1, post.id, RealSizes.intSize14, DateFormats.getRelativeDate(post.publishDate)
        )
        // The logo comes from the user photo in author mode, otherwise from the community logo. It
        // is reset when there is no community.
        if (this.post.is_show_author == true) {
            getter.setUserPhoto(post.user?.photo, post.user?.name, post.user?.surname)
        } else {
            if (this.post.community != null){
                getter.setUserPhoto(post.community?.logo, post.community?.title, null)
            }else getter.reset()
        }
        // The menu icon shows if either helper reports an entry. A missing helper counts as false.
        showMenuButton = helperUnsubscribes?.hasPostMenu(
            this@SmallDrawerPostTitle.post
        ) == true || (helperSupport?.hasPostMenuItem(parent, this.post) == true)
        val counterKey = post.counterKey
        counterKey?.let {
            drawableCounter.setData(it, post.id)
        }
        // Clearing the counter for posts without a key keeps a reused drawer from showing the
        // previous post's count.
        if (counterKey == null) {
            drawableCounter.resetData()
        }
        // Requests a new measurement, and calculateHeight then rebuilds slTitle from the new
        // fields.
        invalidateSize()
    }
}
