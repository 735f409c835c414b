/*
 * Renders one list row with a centered two-line caption and a full-width action button underneath,
 * all stacked vertically in a LinearLayout. The list binds data through setData or changeData,
 * which set both texts and attach a click handler that sends the item's value as a content-URL
 * event. dispatchDraw paints a tinted band behind the button area, then the child views, then a
 * top shadow and two separator lines over them. A single Rect is reused by every drawing step.
 */
package com.session.posts.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Shader
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.session.core.AppConst
import com.session.core.Events
import com.session.core.utils.PaintsSessia
import com.session.posts.data.DataItemTagAppButton
import com.garraria.CharsStyler
import com.garraria.DrawableUtils
import com.garraria.EventsUtils
import com.garraria.RealSizes
import com.garraria.shorts.LPL
import com.garraria.updater.ListVisualizer

import java.util.Locale

class UIItemTagPostButton(context: Context) : LinearLayout(context),
    ListVisualizer.ListItemView<DataItemTagAppButton>,
    ListVisualizer.ItemView<DataItemTagAppButton> {
    /**
     * Left null until the first draw, then built once with a vertical gradient and reused on every
     * later frame.
     */
    internal var paint: Paint? = null
    /**
     * Shared scratch rectangle; each drawing step in dispatchDraw sets it again before using it.
     */
    internal var rect: Rect

    var textView: TextView
        internal set
    var button: TextView
        internal set

    internal var paintLine: Paint

    internal var paintButtonBack: Paint

    init {
        setOrientation(VERTICAL)
        // An empty View used only as top padding, d10 high.
        addView(View(getContext()), LPL.create(RealSizes.d10).get())

        // label and price
        textView = TextView(getContext())
        textView.setGravity(Gravity.CENTER_HORIZONTAL)
        PaintsSessia.SetBlack(textView, 16)
        addView(
            textView,
            LPL.createMW()
                .margins(RealSizes.d16, RealSizes.d8, RealSizes.d16, RealSizes.d8).get()
        )

        // button
        button = TextView(getContext())
        button.setGravity(Gravity.CENTER)
        PaintsSessia.SetWhite(button, 18)
        addView(
            button,
            LPL.create(RealSizes.d45).margins(
                RealSizes.d16, RealSizes.d8, RealSizes.d16, RealSizes.d8
            ).get()
        )
        button.setBackgroundDrawable(
            DrawableUtils.HighlightRound(
                AppConst.ColorButton,
                -0x5CAC06,
                RealSizes.f5
            )
        )
        setBackgroundColor(-0x1)

        paintLine = LinePaint()
        paintButtonBack = ButtonBackPaint()
        rect = Rect()
    }

    /**
     * Order matters: the background and band go under the children, while the shadow and lines are
     * drawn after super.dispatchDraw so they lie on top of them.
     */
    override fun dispatchDraw(canvas: Canvas) {
        canvas.drawColor(-0xA0501)
        // The band starts d8 above the button, which equals the button's top margin, and runs to
        // the bottom, so it covers the button and its margins.
        rect.set(
            0,
            button.getTop() - RealSizes.d8,
            getMeasuredWidth(),
            getMeasuredHeight()
        )
        canvas.drawRect(rect, paintButtonBack)
        super.dispatchDraw(canvas)

        // The gradient spans y 0 to d5, and the rect drawn with it below has the same height, so
        // the shadow fades out exactly at its lower edge.
        if (paint == null) {
            paint = Paint()
            (paint)!!.setAntiAlias(true)
            (paint)!!.setShader(
                LinearGradient(
                    0f, 0f,
                    0f, RealSizes.d5.toFloat(),
                    0x22000000, 0x00000000,
                    Shader.TileMode.CLAMP
                )
            )
        }
        rect.set(0, 0, getMeasuredWidth(), RealSizes.d5)
        canvas.drawRect(rect, (paint)!!)

        // One d1-high strip is drawn twice by moving the canvas, once at the band's top edge and
        // once at the view's last d1 pixels.
        rect.set(
            0, 0,
            getMeasuredWidth(), RealSizes.d1
        )

        canvas.save()
        canvas.translate(
            0f,
            (button.getTop() - RealSizes.d8).toFloat()
        )
        canvas.drawRect(rect, (paintLine)!!)
        canvas.restore()

        // Нижняя
        canvas.save()
        canvas.translate(
            0f,
            (getMeasuredHeight() - RealSizes.d1).toFloat()
        )
        canvas.drawRect(rect, (paintLine)!!)
        canvas.restore()
    }

    /**
     * The index is not used by setData, so 0 here is arbitrary.
     */
    override fun changeData(data: DataItemTagAppButton) {
        setData(0, data)
    }

    /**
     * A null label or price becomes an empty string, so a missing label leaves only the newline
     * and the bold price. For example, label "sale" and price "10" give "SALE" on one line and a
     * bold "10" on the next.
     */
    override fun setData(i: Int, inject: DataItemTagAppButton) {
        textView.setText(
            CharsStyler.create()
                .append(
                    inject.label?.uppercase(Locale.getDefault())
                        ?: "", 16, Color.BLACK
                )
                .append("\n")
                .appendBold(
                    inject.price
                        ?: "", 16, -0x6D991C
                )
                .get()
        )

        button.setText(inject.name ?: "")
        // The listener is replaced on every bind and captures this item, so a recycled row never
        // fires the previous item's value. Nothing is sent while value is null.
        button.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                if (inject.value != null) {
                    EventsUtils.Event(
                        Events.toContentUrl,
                        inject.value
                    )
                }
            }
        })
    }

    override fun actualizeData(data: DataItemTagAppButton) {
    }

    /**
     * Fill for the band behind the button in dispatchDraw.
     */
    internal class ButtonBackPaint() : Paint() {
        init {
            setColor(0x06000000)
            setAntiAlias(true)
        }
    }

    /**
     * Paint for the two separator lines, above the button band and at the bottom edge.
     */
    internal class LinePaint() : Paint() {
        init {
            setColor(-0x1B1B1C)
            setAntiAlias(true)
        }
    }
}
