/*
 * A custom-drawn page for one attached post file. Setting data loads the preview image through a
 * BitmapPaintGetter, prepares a white caption for non-cheque files with a title, and redraws.
 * onDraw paints the image over the whole view, then a translucent caption band at the bottom.
 * After that it draws either the cheque overlay on the right half or a centred play icon for
 * videos. findCheck asks the enclosing UIScreenCreatePost for a cheque bitmap at most once per
 * view, deferring the request with post while the view is detached. Tapping a video page opens it
 * through CoreStarter.
 */
package com.session.posts.ui.edit

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import androidx.palette.graphics.Palette
import com.session.core.data.DataPosts
import com.session.core.drawable.BitmapPaintGetter
import com.session.core.extensions.StaticLayoutWrapper
import com.session.core.extensions.click
import com.session.core.extensions.setWH
import com.session.core.extensions.wrap
import com.session.core.utils.CoreStarter
import com.session.core.utils.ViewHelper
import com.session.posts.DataPostFileSlideType
import com.session.posts.getSlideType
import com.session.posts.isCheque
import com.garraria.ImageDrawer2
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.ScreenUtils
import com.garraria.image.ImageQualitySettings
import com.garraria.image.createImageUrl

class UIItemPageAttach(context:Context):View(context) {
    private val getter = BitmapPaintGetter(this);
    /**
     * The play icon is a fixed resource loaded once at construction, separate from the page image.
     */
    private val getterPlay = BitmapPaintGetter(this).also {
        it.setResource("slide_audio_play_png",RealSizes.d50,Color.WHITE);
    };

    private var slDescription:StaticLayoutWrapper? = null;

    /**
     * findCheck runs its request immediately only when this is true; otherwise it defers the
     * request.
     */
    private var isAttached = false;

    private var dataValue:DataPosts.DataPostFile? = null;

    init {
        click {
            val file = data;
            // Taps on non-video pages do nothing; a video with a null src is opened with an empty
            // string.
            if (file.getSlideType() == DataPostFileSlideType.Video) {
                CoreStarter.Video(context,file.src ?: "");
            }
        }
    }

    var data:DataPosts.DataPostFile
        get() {
            // The property mimics lateinit: reading it before assignment throws, and onDraw reads
            // it, so data must be set before the first draw.
            return dataValue ?: throw UninitializedPropertyAccessException("lateinit property data has not been initialized");
        }
        set(value) {
            dataValue = value;
            // preview_src is preferred over src. When both are null the getter is reset so a
            // reused page does not keep a previous image.
            val url = (value.preview_src ?: value.src)?.createImageUrl(
                ImageQualitySettings.ONE_TILE_NCA_PRESET
            );

            if (url != null) {
                getter.setUrl(url);
            }else {
                getter.reset();
            }

            // There is no caption for cheques or blank titles. The d32 width reduction matches the
            // d16 left inset used in onDraw, leaving d16 on the right.
            slDescription = value.title?.trim().let { text ->
                if (!value.isCheque() && text != null && text.isNotBlank()) {
                    Paints.GetSL(
                        text,
                        (ScreenUtils.getW() - RealSizes.d32).toInt(),
                        "OpenSans-Regular.ttf",
                        16,
                        Color.WHITE
                    ).wrap();
                }else {
                    null;
                }
            };
            invalidate();
        }

    internal var bitmapCheck:Bitmap? = null;
    /**
     * This is a one-shot flag: once true it stays true for this view, so the cheque overlay
     * replaces the play icon from then on.
     */
    private var hasCheckRequest = false;

    public fun findCheck () {
        if (!hasCheckRequest) {
            hasCheckRequest = true;
            val runnable = Runnable {
                ViewHelper.SearchParent(UIScreenCreatePost::class.java,this)?.let { post ->
                    post.findCheck {
                        bitmapCheck = it;
                        invalidate();
                    }
                }

                // The view redraws right away so the grey overlay appears before the bitmap
                // callback arrives.
                invalidate();
            }

            if (isAttached) {
                runnable.run();
            }else {
                // post defers the request until the view is attached, when the parent search can
                // find the screen.
                post(runnable);
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        isAttached = true;
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        isAttached = false;
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas);
        getter.getBitmap()?.let { bitmap ->
            data.let { data ->
                if (data.vibrantColorInt == null) {
                    // The colour is computed once per file and cached on the data object, falling
                    // back from vibrant to muted swatch to a fixed colour.
                    data.vibrantColorInt = Palette.from(bitmap).generate().let { vPalette ->
                        vPalette.vibrantSwatch?.rgb ?: vPalette.mutedSwatch?.rgb ?: -0x6D991C;
                    }
                }
            }

            // Paints.Rect is a shared scratch rectangle, so it is reset before every use in this
            // method.
            ImageDrawer2.DrawImage(canvas,bitmap, Paints.Rect.also {
                it.set(0, 0, measuredWidth, measuredHeight);
            }, false);
        }

        slDescription?.let { layout ->
            val top = measuredHeight - (layout.height + RealSizes.d20);
            Paints.Rect.set(0, top, measuredWidth, measuredHeight);
            canvas.drawRect(Paints.Rect, Paints.FillPaint.also {
                it.color = 0x44000000;
            });

            canvas.save();
            // The text sits d16 from the left and d10 below the band top, splitting the d20
            // padding evenly above and below.
            canvas.translate(RealSizes.f16,(top + RealSizes.f10));
            layout.draw(canvas);
            canvas.restore();
        }

        // While a cheque is being looked up, the right half shows an overlay with the found image
        if (hasCheckRequest) {
            Paints.Rect.set(measuredWidth / 2, 0, measuredWidth, measuredHeight );
            canvas.drawRect(Paints.Rect, Paints.FillPaint.also {
                it.color = 0x99555555.toInt()
            });

            bitmapCheck?.let { bitmap ->
                ImageDrawer2.DrawImage(canvas,bitmap, Paints.Rect, false);
            }
        }else {
            if (data.getSlideType() == DataPostFileSlideType.Video) {
                getterPlay.getBitmap()?.let { play ->
                    val wh = RealSizes.d60;
                    // The icon is centred: a 1080 px wide view with a 60 px icon gives a left edge
                    // of 510.
                    Paints.Rect.setWH(
                        (measuredWidth - wh) / 2,
                        (measuredHeight - wh) / 2,
                        wh,
                        wh
                    );
                    ImageDrawer2.DrawImage(
                        canvas,
                        play,
                        Paints.Rect,
                        false
                    );
                }
            }
        }
    }
}
