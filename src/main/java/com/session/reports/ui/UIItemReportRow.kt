/*
 * Draws one row of a report list as a single view. setData reads colours, type, clickability and
 * icon from a DataItemDynamic and sets isFirst. The next onMeasure then builds and places up to
 * three StaticLayouts (title, main value, second value) once. dispatchDraw paints the background,
 * the divider and the icon circle under the child views and the text layouts over them. Rows of
 * type "string" or "filter" show one right-aligned value, "table" rows are short with two small
 * columns and no title, and other rows show a title and two value columns.
 */
package com.session.reports.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.Layout
import android.text.StaticLayout
import android.view.View
import androidx.core.graphics.withTranslation
import com.session.core.CoreConst
import com.session.core.R
import com.session.core.extensions.click
import com.session.core.extensions.getMaxLineWidth
import com.session.core.extensions.gone
import com.session.core.extensions.invisible
import com.session.core.extensions.isDarkColor
import com.session.core.extensions.visible
import com.session.core.utils.FormatHelper
import com.session.core.utils.ViewHelper
import com.session.reports.api.RequestReportsSelected
import com.garraria.CharsStyler
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.TimeUtils
import com.garraria.image.ImageLoader
import com.garraria.image.ResourceBitmaps
import com.garraria.recycle.UIArrayRecycle
import com.garraria.shorts.LPR
import com.garraria.ui.ImageLayout
import com.garraria.ui.SpinnerDrawable
import com.garraria.updater.BaseViewItem
import com.garraria.updater.DataResultDynamic.DataItemDynamic
import kotlin.math.abs
import kotlin.math.max

/**
 * Built in code with only a Context; its height is always forced to h in onMeasure.
 */
@SuppressLint("ViewConstructor")
class UIItemReportRow(context: Context) : BaseViewItem<DataItemDynamic>(context) {
    /**
     * Spinner at the right centre, shown by onMeasure while the main value is missing or stale and
     * gone otherwise.
     */
    private var progress: View
    /**
     * Icon image, 30 units square at the left, drawn over the circle from dispatchDraw; it is kept
     * on detach and cleared in setData.
     */
    internal var image = ImageLayout(context)
    /**
     * Null means no fill is drawn; set from backgroundColor in setData.
     */
    internal var backgroundColor: Int? = null
    private var paintCircle = Paint().apply {
        color = 0xFF9565D4.toInt()
        isAntiAlias = true
    }
    /**
     * True only for non-table rows with an icon string; it moves the title to d64, draws the
     * circle and narrows the right-aligned value.
     */
    private var hasIcon = false
    /**
     * Second value column at the right edge; null for right-aligned rows.
     */
    private var slPlace: StaticLayout? = null
    private var slTitle: StaticLayout? = null
    private var slTotal: StaticLayout? = null
    /**
     * Offsets by which dispatchDraw translates the canvas before drawing each layout; all are
     * computed in onMeasure.
     */
    private var xPlace = 0
    private var yPlace = 0
    private var xTitle = 0
    private var yTitle = 0
    private var xTotal = 0
    private var yTotal = 0
    /**
     * Arrow at the right centre, visible for clickable rows; it shares that place with the
     * spinner, which hides it.
     */
    private var imageLayout: ImageLayout
    private var type = ""
    /**
     * True for type "string" or "filter": one right-aligned value and no second column.
     */
    private var toRightAlign = false
    private var colorText: Int = Color.BLACK
    /**
     * Row height in pixels, d60 or d25 for table rows, passed to super.onMeasure as an EXACTLY
     * spec.
     */
    var h = 0

    /**
     * Set by setData so the next onMeasure rebuilds the layouts, then cleared there so later
     * measures reuse them.
     */
    private var isFirst = true
    private var isTable = false
    private var isClickableReport = false

    init {
        image.isOpaque = false

        image.is_clear_on_detach = false
        addView(image, LPR.create(RealSizes.d30, RealSizes.d30).marginTop(RealSizes.d15).marginLeft(RealSizes.d21).get())

        imageLayout = ImageLayout(context)
        imageLayout.visibility = View.INVISIBLE
        addView(imageLayout)
        imageLayout.getLPR().width(RealSizes.d20).height(RealSizes.d20).centerV().right().marginRight(RealSizes.d8).commit()

        // data is the row's current item at click time, so a rebound row reports its new item.
        click {
            if (isClickableReport)
                ReportClickHandler.reportClick(context, data)
        }

        progress = View(context)
        addView(progress, LPR.create(RealSizes.d15, RealSizes.d15).centerV().right().marginRight(RealSizes.d12).get())
        SpinnerDrawable.Set(progress, 0xFFAAAAAA.toInt(), RealSizes.d2)
        progress.gone()

        h = RealSizes.d60
    }

    override fun dispatchDraw(canvas: Canvas) {
        backgroundColor?.let {
            canvas.drawColor(it)
        }
        // Odd rows of the list get a light shade
        ViewHelper.SearchParent(UIArrayRecycle::class.java, this)?.let {
            if (it.getPosition(this) % 2 == 1)
                canvas.drawColor(0x8000000)
        }
        // One-unit divider along the bottom edge in black at low alpha.
        Paints.Rect.set(0, measuredHeight - RealSizes.d1, measuredWidth, measuredHeight)
        canvas.drawRect(Paints.Rect, Paints.FillPaint.apply { color = 0x10000000 })

        // Drawn before super.dispatchDraw so the icon image lies on top; the centre (d16 + d20,
        // f30) matches the middle of the image at left d21, top d15, size d30.
        if (hasIcon)
            canvas.drawCircle((RealSizes.d16 + RealSizes.d20).toFloat(), RealSizes.f30, RealSizes.d20.toFloat(), paintCircle)

        super.dispatchDraw(canvas)

        // Text is drawn after the children, so it lies above them.
        slTitle?.let {
            canvas.withTranslation(xTitle.toFloat(), yTitle.toFloat()) {
                it.draw(this)
            }
        }
        slTotal?.let {
            canvas.withTranslation(xTotal.toFloat(), yTotal.toFloat()) {
                it.draw(this)
            }
        }
        slPlace?.let {
            canvas.withTranslation(xPlace.toFloat(), yPlace.toFloat()) {
                it.draw(this)
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Any exception is printed and swallowed; isFirst is already false by then, so partial
        // layouts stay until the next setData, and the exact height is still applied.
        try {
            if (isFirst) {
                h = if (type != "table")
                    RealSizes.d60
                else
                    RealSizes.d25
                isFirst = false

                // Column widths: for wFull 1000 with d5 taken as 5, w3 = 245, w2 = 505 and w24 =
                // 1000 - 505 - 245 = 250.
                val wFull = MeasureSpec.getSize(widthMeasureSpec)
                val w3 = wFull / 4 - RealSizes.d5
                val w2 = wFull / 2 - (-RealSizes.d5)
                val w24 = wFull - w2 - w3

                // Alpha minus 0x80 is at most 0x7F, so max always picks 0x80: color3 is the text
                // colour at half alpha, used for units, sub lines and near-zero values.
                val color3 = Color.argb(max(Color.alpha(colorText) - 0x80, 0x80), Color.red(colorText), Color.green(colorText), Color.blue(colorText))

                val data = data
                var str = ""
                var colorValue: Int = colorText
                if (!toRightAlign) {
                    if (isTable)
                        str = data.getString("", "name_second")
                    else {
                        // A numeric value2 is shown as a price and greyed when its magnitude is
                        // below 0.01, e.g. 0.004; a non-numeric one is shown as text, with "-"
                        // when absent.
                        data.getDouble(null, "value2")?.let {
                            str = FormatHelper.getPrice(it)
                            if (abs(it) < 0.01)
                                colorValue = color3
                        } ?: let {
                            str = data.getString("-", "value2")
                        }
                    }

                    val styler = CharsStyler.createWithSize(str, if (isTable) 12 else 14)

                    if (!isTable) {
                        data.getString(null, "unit2")?.let { s ->
                            if (s.isNotEmpty())
                                styler.append(" ").append(s, 10, color3)
                        }

                        data.getString(null, "sub2")?.let { s ->
                            if (s.isNotEmpty())
                                styler.append("\n").append(s, 10, color3)
                        }
                    }

                    slPlace = Paints.GetSL(styler.get(), w3, "OpenSans-SemiBold.ttf", if (isTable) 12 else 14, colorValue)
                    // The column ends d5 before the right edge; a layout wider than w3 moves
                    // xPlace left by its widest line.
                    xPlace = wFull - RealSizes.d5 - max(w3, slPlace!!.getMaxLineWidth().toInt())
                    yPlace = (h - slPlace!!.height) / 2
                } else
                    slPlace = null

                if (isTable)
                    str = data.getString("", "name_first")
                else {
                    // Same rule as value2, but a missing right-aligned value becomes empty instead
                    // of "-"; the loading check below treats both alike.
                    data.getDouble(null, "value")?.let {
                        str = FormatHelper.getPrice(it)
                        if (abs(it) < 0.01)
                            colorValue = color3
                    } ?: let {
                        str = data.getString(if (toRightAlign) "" else "-", "value")
                    }
                }

                // Spinner shows when the value is empty or "-", or when its time is older than
                // TimeoutRequestReportsSelected; the arrow is hidden then, as both sit at the
                // right centre.
                val isLoading = (data.getBoolean(false, "countable") || type == "filter")
                if (isLoading) {
                    if (str.isEmpty() || str == "-") {
                        progress.visible()
                        imageLayout.invisible()
                    } else {
                        if (TimeUtils.getNow().time - data.getLong(0L, "time") > RequestReportsSelected.TimeoutRequestReportsSelected) {
                            progress.visible()
                            imageLayout.invisible()
                        } else
                            progress.gone()
                    }
                } else
                    progress.gone()

                val styler = CharsStyler.createWithSize(str, if (isTable) 12 else 14)
                if (!isTable) {
                    // The unit follows only a non-empty value, while the sub line is added
                    // regardless.
                    if (str.isNotEmpty()) {
                        data.getString(null, "unit")?.let { s ->
                            if (s.isNotEmpty())
                                styler.append(" ").append(s, 10, color3)
                        }
                    }
                    data.getString(null, "sub")?.let { s ->
                        if (s.isNotEmpty())
                            styler.append("\n").append(s, 10, color3)
                    }
                }

                if (toRightAlign) {
                    // Width leaves out a third of the row, two d16 margins and d48 for an icon;
                    // opposite alignment ends the text d16 from the right edge.
                    slTotal = Paints.GetSL(styler.get(), wFull - wFull / 3 - RealSizes.d16 - (if (hasIcon) RealSizes.d48 else 0) - RealSizes.d16, Layout.Alignment.ALIGN_OPPOSITE, "OpenSans-SemiBold.ttf", 14, colorValue)
                    xTotal = wFull - RealSizes.d16 - slTotal!!.width - RealSizes.d16
                    yTotal = (h - slTotal!!.height) / 2
                } else {
                    slTotal = Paints.GetSL(styler.get(), w3, "OpenSans-SemiBold.ttf", if (isTable) 12 else 14, colorValue)
                    // The main value ends d5 left of the second column, or further left when w24
                    // is larger than its widest line.
                    xTotal = xPlace - max(slTotal!!.getMaxLineWidth().toInt() + RealSizes.d5, w24)
                    yTotal = (h - slTotal!!.height) / 2
                }

                if (isTable)
                    slTitle = null
                else {
                    xTitle = if (!hasIcon) RealSizes.d16 else RealSizes.d64
                    // Title width runs to d5 before the total; for right-aligned rows it also
                    // takes the empty left part of the opposite-aligned layout (width minus widest
                    // line).
                    slTitle = Paints.GetSL(
                        data.getString("", "name"), (if (toRightAlign) xTotal - RealSizes.d5 + (slTotal!!.width - slTotal!!.getMaxLineWidth().toInt()) else xTotal - RealSizes.d5) - xTitle, "OpenSans-Regular.ttf", 14, colorText)
                    yTitle = (h - slTitle!!.height) / 2
                }
            }
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }
        // Height is forced to h whatever the parent asks.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY))
    }

    override fun changeData(data: DataItemDynamic) {
        super.changeData(data)
        // Forces a new measure pass; the layouts are rebuilt only while isFirst is true.
        requestLayout()
    }

    override fun setData(d: DataItemDynamic) {
        isFirst = true

        // A missing backgroundColor defaults to white; an unparsable one gives null, so no fill is
        // drawn.
        backgroundColor = try {
            Color.parseColor(d.getString("#ffffff", "backgroundColor"))
        } catch (e: Throwable) {
            null
        }

        // Missing or unparsable colours fall back to the default purple circle and black text.
        paintCircle.color = try {
            Color.parseColor(d.getString(null, "iconBackgroundColor"))
        } catch (e: Throwable) {
            0xFF9565D4.toInt()
        }

        colorText = try {
            Color.parseColor(d.getString(null, "textColor"))
        } catch (e: Throwable) {
            Color.BLACK
        }

        type = d.getString("", "type")
        toRightAlign = type == "string" || type == "filter"

        val filterId = d.getInteger(null, "filterId")
        // Clickable when a filterId exists, or hasChilds is true, childs is non-empty, or a link
        // is present.
        isClickableReport = if (filterId == null) {
            if (!d.getBoolean(false, "hasChilds") && (d.getLength(0, "childs") <= 0 && d.getString(null, "link") == null))
                false
            else
                true
        } else
            true

        isTable = type == "table"

        imageLayout.setVisibility(
                if (isClickableReport) {
                    // The arrow variant is chosen by whether the text colour is dark.
                    imageLayout.Set(ResourceBitmaps.get(if (colorText.isDarkColor()) R.drawable.ic_spinner_accent_arrow else R.drawable.ic_spinner_arrow), false)
                    View.VISIBLE
                } else
                    View.INVISIBLE
        )

        // Cleared first so a reused row shows no earlier icon; table rows never get one.
        image.Clear()
        hasIcon = false

        if (!isTable)
            d.getString(null, "icon")?.let {
                hasIcon = true
                // icon is a path appended to CoreConst.DomainOnly().
                ImageLoader.Load(image, CoreConst.DomainOnly() + it)
            }
    }
}
