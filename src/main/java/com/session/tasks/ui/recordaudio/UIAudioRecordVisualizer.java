/*
 * Draws a 16-column audio level display. show attaches an Android Visualizer to an audio session,
 * and its FFT callback fills values with one decibel figure per column and then invalidates.
 * dispatchDraw turns each value into a bar clipped from a shared segment bitmap that is built
 * once; the bar is drawn upward from the vertical middle, with a shorter copy drawn below the
 * middle. hide disables and releases the Visualizer and redraws, leaving the last values in place.
 * show does nothing while a Visualizer is already held, so hide must run before attaching to a new
 * session.
 */
package com.session.tasks.ui.recordaudio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.media.audiofx.Visualizer;

import com.garraria.EventsUtils;
import com.garraria.ImageDrawer2;
import com.garraria.RealSizes;

import org.jetbrains.annotations.NotNull;

public class UIAudioRecordVisualizer extends EventsUtils.BindedRelativeLayout
{
    /**
     * Null until show runs and again after hide; this null check is what makes show a one-time
     * attach.
     */
    Visualizer visualizer;

    public UIAudioRecordVisualizer(Context context)
    {
        super(context);
    }

    /**
     * Only the first draw tries to build bitmapLine. Because that bitmap is static, it takes its
     * size from the first instance that draws, and every later instance reuses it.
     */
    boolean isFirst = true;

    @Override
    protected void dispatchDraw(@NotNull Canvas canvas)
    {
        super.dispatchDraw(canvas);
        // Each column is a sixteenth of the width, and bars use the upper half. For example, a
        // 320x200 view gives w = 20 and h = 100, so segments are sH = 6.25 tall, with a 2.5 gap at
        // their top and 5 of padding on each side.
        int w = getMeasuredWidth() / 16;
        int h = getMeasuredHeight() / 2;

        float sH = h / 16f;
        float sPadding = w / 4f;
        float toTop = sH * 0.4f;

        if(isFirst)
        {
            isFirst = false;

            if(bitmapLine == null)
            {
                bitmapLine = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(bitmapLine);
                RectF rect = new RectF();
                final Paint p = new Paint()
                {{
                    setColor(0xFFFFFFFF);
                    setAntiAlias(true);
                }};

                // Scaling by (w, 2h) makes the unit rectangle cover twice the bitmap height. The
                // radial glow is therefore centred on the bitmap's bottom edge, and only its upper
                // half is kept.
                c.save();
                c.scale(w, h * 2);
                Paint hPaint = new Paint();
                hPaint.setAntiAlias(true);
                hPaint.setShader(new RadialGradient(0.5f, 0.5f, 0.5f, 0xDDFFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP));
                c.drawRect(new RectF(0, 0, 1, 1), hPaint);
                c.restore();

                // Stacks 16 white segments from the bottom up; segment i spans from h - sH*(i+1) +
                // toTop down to h - sH*i, leaving a gap above each one.
                for(int i = 0; i < 16; i++)
                {
                    float y = h - sH * (i + 1);
                    rect.set(sPadding, y + toTop, w - sPadding, y + sH);
                    c.drawRect(rect, p);
                }

                // Source rectangle covering the whole bitmap, shared across instances like the
                // bitmap itself.
                rectImage = new Rect(0, 0, bitmapLine.getWidth(), bitmapLine.getHeight());
            }
        }

        for(int i = 0; i < 16; i++)
        {
            canvas.save();
            canvas.translate(w * i, 0);

            // A value of 50 fills the half height, so with h = 100 a value of 25 clips to the
            // bottom 50 pixels. Smaller values are raised to the RealSizes.intSize2 floor.
            int h1 = values[i] * (h) / 50;
            if(h1 < RealSizes.intSize2)
                h1 = RealSizes.intSize2;

            rectClip.set(0, h - h1, w, h);
            canvas.clipRect(rectClip);
            ImageDrawer2.DrawImage(canvas, bitmapLine, rectImage, false);

            canvas.restore();
            canvas.save();

            // The second pass starts at the middle line and draws downward. Its height is the bar
            // height less RealSizes.intSize5, floored at RealSizes.intSize1, and the extra
            // DrawImage arguments are applied.
            canvas.translate(w * i, h);
            h1 -= RealSizes.intSize5;
            if(h1 < RealSizes.intSize1)
                h1 = RealSizes.intSize1;

            rectClip.set(0, 0, w, h1);
            canvas.clipRect(rectClip);
            ImageDrawer2.DrawImage(canvas, bitmapLine, rectImage, false, true, 150, false);

            canvas.restore();
        }
    }

    /**
     * Reused for every column instead of being allocated on each draw.
     */
    Rect rectClip = new Rect();

    public void hide()
    {
        if(visualizer != null)
        {
            visualizer.setEnabled(false);
            try
            {
                visualizer.release();
                visualizer = null;
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }

        visualizer = null;
        invalidate();
    }

    public void show(int session)
    {
        if(visualizer == null)
        {
            // The capture size is set to the largest the device allows. Data is requested at half
            // the maximum capture rate, with only the FFT callback enabled.
            visualizer = new Visualizer(session);
            visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
            visualizer.setDataCaptureListener(new  Visualizer.OnDataCaptureListener() {
                public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {}

                public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate)
                {
                    // FFT bins come as (real, imaginary) byte pairs; every sampled bin's magnitude is stored in decibels
                    int sz = bytes.length / 16;
                    for (int j = 0; j < sz; j++)
                    {
                        if(j >= 16)
                            break;

                        // Byte products are computed as int, so the squared magnitude is at most
                        // 2*128*128 = 32768, about 45 dB. For rfk = 3 and ifk = 4 the magnitude is
                        // 25 and the stored value is 13. The loop stops after 16 entries even when
                        // the capture holds more bins.
                        byte rfk = bytes[16 * j];
                        byte ifk = bytes[16 * j + 1];
                        float magnitute = rfk * rfk + ifk * ifk;
                        int dB = (int) (10 * Math.log10(magnitute));
                        values[j] = dB;
                    }

                    // Redraws from the capture callback so the bars follow the newest values.
                    invalidate();
                }
            }, Visualizer.getMaxCaptureRate() / 2, false, true);
            visualizer.setEnabled(true);
        }
    }

    /**
     * One level per column, written by the capture callback and read by dispatchDraw.
     */
    int[] values = new int[16];
    static Bitmap bitmapLine;
    static Rect rectImage;

    @Override
    public void handle(@NotNull Integer id, Object data)
    {

    }
}
