/*
 * Draws bitmaps into a destination rect on a Canvas, either fitted inside it with the aspect ratio
 * kept or scaled to cover it and clipped, and builds text layouts cut to a line count with an
 * ellipsis. acquireRectDrawing computes the scaled, centered target rect, and the DrawImage
 * overloads pass it to the core DrawImage, which clips and draws with one shared static Paint.
 * Temporary Rects come from a pool through acquire and release, so a rect from acquire or
 * acquireRectDrawing should be released once and not used afterwards. WidthLimit applies to the
 * next acquireRectDrawing call only.
 */
package com.garraria;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Xfermode;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;

import androidx.core.util.Pools;

import kotlin.text.StringsKt;

/** Класс для отрисовки изображений в изооражение */
public class ImageDrawer2
{
	public static final Interpolator interpolator_accelerate = new AccelerateInterpolator();
	public static final Interpolator interpolator_accelerate_decelerate = new AccelerateDecelerateInterpolator();
	public static final Interpolator interpolatorBounce = new BounceInterpolator();
	
	/**
	 * Keeps up to 20 released Rects; acquire creates a new Rect when the pool is empty, and
	 * releases beyond capacity are dropped.
	 */
	private static final Pools.SynchronizedPool<Rect> _pool = new Pools.SynchronizedPool<>(20);
	/**
	 * One Paint is shared by every draw call; its xfermode, alpha and antialias are changed in
	 * place on each call.
	 */
	static Paint paint;
	static Xfermode mode;
	static Xfermode mode_xfer;
	static
	{
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		// 0xffffff has zero alpha, so setAlpha(255) below is what makes the paint opaque.
		paint.setColor(0xffffff);
		paint.setAlpha(255);
		paint.setDither(true);
		// Stores the new Paint's default xfermode so normal blending can be restored after the SRC
		// mode has been used.
		mode = paint.getXfermode();
		// SRC writes the bitmap's pixels over the destination instead of blending with what is
		// already drawn.
		mode_xfer = new PorterDuffXfermode(PorterDuff.Mode.SRC);
	}
	
	/**
	 * These mirror the Paint's current antialias and alpha so its setters run only on change; they
	 * must start equal to the values set in the static block.
	 */
	private static boolean lastIsAntialias = true;
	private static int lastAlpha = 255;

	/** Ограничение ширины изображения при масштабировании */
	public static Integer WidthLimit = null;
	
	/**
	 * Fit or crop draw with antialias on, full opacity and normal blending.
	 */
	public static void DrawImage(Canvas canvas, Bitmap bitmap, Rect dst,
			Boolean isCropFillMode)
	{
		DrawImage(canvas, bitmap, dst, isCropFillMode, true, 255, false);
	}
	
	public static void DrawImage(Canvas canvas, Bitmap bitmap, Rect dst,
			Boolean isCropFillMode, int alpha)
	{
		DrawImage(canvas, bitmap, dst, isCropFillMode, true, alpha, false);
	}

	/**
	 * Unlike the pooled DrawImage, this always clips to dst, even in fit mode, and returns the
	 * computed target rect instead of releasing it, so the caller owns it and should release it;
	 * returns null for a null bitmap.
	 */
	public static Rect DrawImageAndRect(Canvas canvas, Bitmap bitmap, Rect dst,
			Boolean isCropFillMode, Boolean antiAlias, int alpha, boolean RenderModeAntiflickering)
	{
		if (bitmap == null) return null;

		Rect dstMain = acquire();
		dstMain.set(0, 0, bitmap.getWidth(), bitmap.getHeight());

		Rect dstResult = acquireRectDrawing(dstMain, dst, isCropFillMode);

		DrawImage(canvas, bitmap, dst, dstResult, antiAlias, alpha, RenderModeAntiflickering);

		release(dstMain);

		return dstResult;
	}

	/**
	 * Computes the target rect from the bitmap's size, draws, and returns both pooled rects before
	 * returning.
	 */
	public static void DrawImage(Canvas canvas, Bitmap bitmap, Rect dst,
										Boolean isCropFillMode, Boolean antiAlias, int alpha, boolean RenderModeAntiflickering)
	{
		if (bitmap == null) return;

		Rect dstMain = acquire();
		dstMain.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
		
		Rect dstResult = acquireRectDrawing(dstMain, dst, isCropFillMode);
		// In crop mode the scaled image overflows dst, so dst becomes the clip; in fit mode the
		// image already lies inside dst and no clip is set.
		DrawImage(canvas, bitmap, isCropFillMode ? dst : null, dstResult, antiAlias, alpha, RenderModeAntiflickering);
		release(dstResult);

		release(dstMain);
	}
	
	/**
	 * Draws the whole bitmap scaled into dst, optionally clipped to intersectedRect, and skips
	 * null or recycled bitmaps. A null antiAlias throws NullPointerException when it is unboxed
	 * for the comparison below.
	 */
	public static void DrawImage(Canvas canvas, Bitmap bitmap, Rect intersectedRect, Rect dst, Boolean antiAlias, int alpha, boolean RenderModeAntiflickering)
	{
		if (bitmap == null || bitmap.isRecycled()) return;
		
		boolean isRestore = false;
		if (intersectedRect != null)
		{
			// Clips to dst; the canvas intersects it with the current clip.
			isRestore = true;
			canvas.save();
			canvas.clipRect(intersectedRect);
		}
		
		// SRC is used only at full opacity, because with a lower alpha it would write translucent
		// pixels instead of blending over the background.
		if(RenderModeAntiflickering && alpha == 255){
			paint.setXfermode(mode_xfer);
		}else{
			paint.setXfermode(mode);
		}
		
		// Filtering follows antialias, so scaled bitmaps are smoothed only when antialias is on.
		if(ImageDrawer2.lastIsAntialias != antiAlias)
		{
			paint.setAntiAlias(antiAlias);
			paint.setFilterBitmap(antiAlias);

			ImageDrawer2.lastIsAntialias = antiAlias;
		}
		
		if(ImageDrawer2.lastAlpha != alpha)
		{
			paint.setAlpha(alpha);
			ImageDrawer2.lastAlpha = alpha;
		}
		// A null source rect draws the whole bitmap.
		canvas.drawBitmap(bitmap, null, dst, paint);

		// Restores only when save was called, keeping save and restore balanced on the canvas.
		if (isRestore)
		{
			canvas.restore();
		}
	}

	/**
	 * Stretches the whole bitmap to dst without keeping its aspect ratio, always with normal
	 * blending and no clip.
	 */
	public static void DrawImageXY(Canvas canvas, Bitmap bitmap, Rect dst, boolean antiAlias, int alpha
	)
	{
		canvas.save();
		Rect dstMain = acquire();
		dstMain.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
		paint.setXfermode(mode);

		if(ImageDrawer2.lastIsAntialias != antiAlias)
		{
			paint.setAntiAlias(antiAlias);
			paint.setFilterBitmap(antiAlias);

			ImageDrawer2.lastIsAntialias = antiAlias;
		}

		if(ImageDrawer2.lastAlpha != alpha)
		{
			paint.setAlpha(alpha);
			ImageDrawer2.lastAlpha = alpha;
		}

		canvas.drawBitmap(bitmap, dstMain, dst, paint);

		release(dstMain);

		canvas.restore();
	}


	/**
	 * A pooled Rect keeps the coordinates of its last use, so callers set them before reading.
	 */
	public static Rect acquire(){
		try {
			Rect result = _pool.acquire();
			return result != null ? result : new Rect();
		}
		catch (Exception e){
			e.printStackTrace();
			return new Rect();
		}
	}
	
	/**
	 * Scales the srcLocal size to dst keeping the aspect ratio: fit mode takes the smaller scale
	 * so the image lies inside dst, crop mode the larger so it covers dst, and the result is
	 * centered on dst. Example with a 200x100 source and a dst of (0,0,100,100): scaleX 0.5,
	 * scaleY 1; fit gives 100x50 with yFix 25, so (0,25,100,75); crop gives 200x100 with xFix -50,
	 * so (-50,0,150,100).
	 */
	public static Rect acquireRectDrawing(Rect srcLocal, Rect dst, Boolean isCropFillMode)
	{
		// The limit is read and cleared here, so it affects this one computation only.
		Integer widthLimit = WidthLimit;
		WidthLimit = null;
		
		if (isCropFillMode)
		{
			// In crop mode the limit narrows the caller's dst itself, keeping its left edge.
			if(widthLimit != null)
				if(dst.width() > widthLimit)
				{
					int left = dst.left; 
					dst.set(left, dst.top, left+widthLimit, dst.bottom);
				}
		}

		float dw = dst.width();
		float dh = dst.height();

		float vw = srcLocal.width();
		float vh = srcLocal.height();

		float Multiplier = 1;

		boolean isHeightBest = false;
		// масштабы по ширине и по высоте
		float scaleX = dw/vw;
		float scaleY = dh/vh;
		
		if(isCropFillMode)
		{
			isHeightBest = (scaleX > scaleY);
			Multiplier = Math.max(scaleX, scaleY);
		}
		else
		{
			isHeightBest = (scaleX < scaleY);
			Multiplier = Math.min(scaleX, scaleY);
		}
		vw *= Multiplier;
		vh *= Multiplier;
		
		float xFix = 0f;
		float yFix = 0f;
		// Only the axis that did not set the scale has a size mismatch, so only it gets a
		// centering offset; in crop mode that offset is negative and pushes the rect outside dst.
		if (!isHeightBest)
		{
			xFix = (dst.width() - vw) / 2F;
		} else
		{
			yFix = (dst.height() - vh) / 2F;
		}

		Rect res = acquire();
		// Each edge is rounded up on its own, so the width or height can differ by one pixel from
		// the float size.
		res.set(
			(int)Math.ceil(dst.left + xFix), 
			(int)Math.ceil(dst.top + yFix),
			(int)Math.ceil(dst.right - xFix), 
			(int)Math.ceil(dst.bottom - yFix));
	
		// In fit mode the limit trims the computed rect from the right, keeping its left edge and
		// height.
		if(!isCropFillMode)
			if(widthLimit != null)
				if(res.width() > widthLimit)
				{
					int left = res.left; 
					res.set(left, res.top, left+widthLimit, res.bottom);
				}

		return res;
	}

	/**
	 * Crop rect that limits how much of the image is cut off: when the overflowing side loses more
	 * than minPercent of its drawn size, the rect is shrunk about its center, keeping the bitmap's
	 * aspect ratio, until exactly minPercent is lost. Example: view width 100, crop width 200,
	 * minPercent 20: 50% would be lost, so max = 100*100/80 = 125, addedWidth = (int)(-37.5) =
	 * -37, and the width becomes 126. The other axis then no longer fills the view.
	 */
	public static Rect acquireRectDrawingCrop(Rect bitmap, Rect rectView, Integer minPercent)
	{
		Rect rectDraw = acquireRectDrawing(bitmap, rectView, true);
		if(rectDraw.width() > rectView.width())
		{
			int dif = rectDraw.width() - rectView.width();
			float pers = dif * 100 / (float) rectDraw.width();
			if(pers > minPercent)
			{
				float max = rectView.width() * 100 / (float) (100 - minPercent);

				// The height follows the bitmap's own aspect ratio, so the rect is scaled evenly
				// on both axes.
				float aspect = bitmap.height() / (float) bitmap.width();
				float newHeight = max * aspect;


				int addedWidth = (int) ((max - rectDraw.width()) / 2);
				int addedHeight = (int) ((newHeight - rectDraw.height()) / 2);

				rectDraw.set
						(rectDraw.left - addedWidth, rectDraw.top - addedHeight,
						rectDraw.right + addedWidth, rectDraw.bottom + addedHeight);
			}
		}
		else if(rectDraw.height() > rectView.height())
		{
			int dif = rectDraw.height() - rectView.height();
			float pers = dif * 100 / (float) rectDraw.height();
			if(pers > minPercent)
			{
				float max = rectView.height() * 100 / (float) (100 - minPercent);

				float aspect = bitmap.width() / (float) bitmap.height();
				float newWidth = max * aspect;

				int addedHeight = (int) ((max - rectDraw.height()) / 2);
				int addedWidth = (int) ((newWidth - rectDraw.width()) / 2);

				rectDraw.set
						(rectDraw.left - addedWidth, rectDraw.top - addedHeight,
						rectDraw.right + addedWidth, rectDraw.bottom + addedHeight);
			}
		}
		return rectDraw;
	}

	public static StaticLayout createWorkingLayout(CharSequence workingText, Layout.Alignment alignment, TextPaint paint, int width) {
		// Line spacing multiplier 1 with no extra spacing, and no font padding.
		return new StaticLayout(workingText, paint, width, alignment, 1f,  0f, false);
	}

	/**
	 * The pool throws when a rect already in it is released again; the exception is swallowed
	 * here, so a double release has no effect.
	 */
	public static void release(Rect rect){
		if(rect != null)
			try {
				_pool.release(rect);
			}catch (Exception e){
			}
	}

	/** Обрезает текст под нужное количество строк */
	public static StaticLayout trimChars(CharSequence text, int maxLinesCount, TextPaint paint, Integer widthLimit) {
		return trimChars(text, Layout.Alignment.ALIGN_NORMAL, maxLinesCount, paint, widthLimit);
	}

	/** Обрезает текст под нужное количество строк */
	public static StaticLayout trimChars(CharSequence text, Layout.Alignment alignment, int maxLinesCount, TextPaint paint, Integer widthLimit) {
		// maxLinesCount -1 means no limit. Otherwise, while the layout is too long, the text is
		// cut at the end of the last allowed line of the current layout, minus trimIncr, trimmed,
		// given an ellipsis and laid out again, with trimIncr growing by one each pass. The cut
		// uses the index from the previous layout, so this index goes down until the ellipsis
		// fits.
		int trimIncr = 0;
		CharSequence textToWork = text;
		StaticLayout workingLayout;
		if(maxLinesCount == -1){
			workingLayout = createWorkingLayout(text, alignment, paint, widthLimit);
		}else {

			try {
				workingLayout = createWorkingLayout(text, alignment, paint, widthLimit);
				while (workingLayout.getLineCount() > maxLinesCount) {
					textToWork = text.subSequence(0, workingLayout.getLineEnd(maxLinesCount - 1) - trimIncr);
					textToWork = StringsKt.trim(textToWork);
					// The cast relies on subSequence and trim of a SpannableStringBuilder
					// returning a builder, so spans are kept; other Spanned text is copied into a
					// new builder, and plain text becomes a String.
					if(text instanceof SpannableStringBuilder){
						((SpannableStringBuilder)textToWork).append("\u2026");
					}	else if (text instanceof Spanned){
						SpannableStringBuilder textToWork2 = new SpannableStringBuilder(textToWork);
						textToWork2.append("\u2026");
						textToWork = textToWork2;
					}else{
						textToWork = textToWork + "\u2026";
					}
					workingLayout = createWorkingLayout(textToWork, alignment, paint, widthLimit);
					trimIncr++;
				}
			}catch (Exception e){
				e.printStackTrace();
				workingLayout = createWorkingLayout(textToWork, alignment, paint, widthLimit);
				if(workingLayout.getLineCount() > maxLinesCount){
					int lineEnd = workingLayout.getLineEnd(maxLinesCount - 1);
					text = text.subSequence(0, lineEnd);
					text = StringsKt.trim(text);
					workingLayout = createWorkingLayout(text, alignment, paint, widthLimit);
				}
			}
		}
		return workingLayout;
	}
}
