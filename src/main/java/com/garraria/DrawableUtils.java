/*
 * Builds Android background drawables and inline text icons from colors, corner radii and stroke
 * widths. Factory methods wrap custom RectShape subclasses (RoundedRectShape, OvalShape) or plain
 * RectShapes in ShapeDrawables, then stack them with LayerDrawable or switch them on the pressed
 * state with StateListDrawable. Ripple uses a RippleDrawable on API 21 and later and a
 * pressed-state list below that. The Icon methods wrap a bitmap or a RectDrawer callback in a
 * fixed-size Drawable and attach it with an ImageSpan to a one-character placeholder text. Several
 * draw methods write into static Paint, Rect and RectF objects from Paints instead of allocating,
 * so they set color and size on them before each draw.
 */
package com.garraria;

import android.annotation.TargetApi;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.View;

import com.garraria.image.ResourceBitmaps;

import java.util.Arrays;

public class DrawableUtils {

	/**
	 * Layers are drawn in argument order, so the last one ends up on top.
	 */
	public static Drawable Combine(Drawable... layers) {
		return new LayerDrawable(layers);
		
	}

	/**
	 * The Integer color is unboxed into the paint, so a null color throws NullPointerException.
	 */
	public static Drawable Fill(Integer color) {
		ShapeDrawable shape = new ShapeDrawable(new RectShape());
		
		shape.getPaint().setColor(color);
		shape.getPaint().setStyle(Paint.Style.FILL);
		return shape;
		
	}

	public static Drawable Highlight(Integer color, Integer pressedColor) {
		StateListDrawable sld = new StateListDrawable();
		// A StateListDrawable uses the first state whose spec matches; the empty spec on the next
		// line matches everything, so the pressed entry must be added before it.
		sld.addState(new int[]{android.R.attr.state_pressed}, Fill(pressedColor));
		sld.addState(new int[]{}, Fill(color));
		return sld;
		
	}
	
	public static Drawable HighlightRound(Integer color, Integer pressedColor, float round) {
		StateListDrawable sld = new StateListDrawable();
		sld.addState(new int[]{android.R.attr.state_pressed}, Round(pressedColor, round));
		sld.addState(new int[]{}, Round(color, round));
		return sld;
		
	}

	/**
	 * Wraps the bitmap for a resource id in a BitmapIconDrawable and returns a one-character span
	 * of the given size; a null id yields an empty string instead.
	 */
	public static CharSequence Icon(Integer image, int width, int height) {
		if (image==null) return "";
		SpannableStringBuilder text = new SpannableStringBuilder();
		Drawable d = new BitmapIconDrawable(image, width, height);
		// Bounds must be set before the ImageSpan measures the drawable, because the span sizes
		// its line from these bounds.
		d.setBounds(0, 0, width, height);
		setSpan(text, d);
		return text;
	}

	public static Drawable Oval(Integer color) {
		return new ShapeDrawable(new OvalShape(color));
		
	}
	
	public static Drawable OvalStroke(Integer color, float width) {
		return new ShapeDrawable(new OvalShape(color, width));
		
	}

	/**
	 * Both branches draw the base color as a rounded rectangle; only the pressed feedback differs.
	 */
	public static Drawable Ripple(Integer color, Integer rippleColor,
			int round) {
		
		// From API 21 the RippleDrawable sits above the base layer and is clipped to a mask with
		// the same corner radius, so the ripple stays inside the rounded corners.
		if (Build.VERSION.SDK_INT >= 21) {
			Drawable[] array = {
					Round(color, round),
					new RippleDrawable(ColorStateList.valueOf(rippleColor), null,
							getRippleMask(rippleColor, round)) };
			return new LayerDrawable(array);
		}
		else {
			StateListDrawable sld = new StateListDrawable();
			// Below API 21 the pressed overlay is the ripple color at half its alpha, e.g.
			// 0x80FFFFFF (alpha 128) becomes alpha 64 with the same RGB, drawn over the base
			// color.
			Integer pressedColor = Color.argb((int) (0.5 * Color.alpha(rippleColor)), Color.red(rippleColor), Color.green(rippleColor), Color.blue(rippleColor));
			sld.addState(new int[]{android.R.attr.state_pressed}, Combine(Round(color, round), Round(pressedColor, round)));
			sld.addState(new int[]{}, Round(color, round));
			return sld;
		}
	}

	/**
	 * Besides the shape's own anti-aliased paint color, the drawable's alpha is set from the
	 * color's alpha channel.
	 */
	public static Drawable Round(Integer color, float round) {
		ShapeDrawable drawable = new ShapeDrawable(new RoundedRectShape(color, round));
		drawable.setAlpha(Color.alpha(color));
		return drawable;
		
	}

	/**
	 * Same as the float overload; the int radius is widened to float when passed to the
	 * RoundedRectShape constructor.
	 */
	public static Drawable Round(Integer color, int round) {
		ShapeDrawable drawable = new ShapeDrawable(new RoundedRectShape(color, round));
		drawable.setAlpha(Color.alpha(color));
		return drawable;
		
	}
	
	/**
	 * Stroke only; when color2 and xTo are both non-null the stroke is a horizontal gradient from
	 * color at x 0 to color2 at xTo, otherwise a single color.
	 */
	public static Drawable RoundGradientStroke(Integer color, Integer color2, Float xTo, float width, float round) {
		return new ShapeDrawable(new RoundedRectShape(color, color2, xTo, width, round));
		
	}

	/**
	 * Passing null for color2 and xTo selects a single-color stroke.
	 */
	public static Drawable RoundStroke(Integer color, float width, float round) {
		return new ShapeDrawable(new RoundedRectShape(color, null, null, width, round));
		
	}
	
	/**
	 * Each corner gets its own radius and drawing takes the four-radius path of RoundedRectShape,
	 * which does not inset the stroke by half its width.
	 */
	public static Drawable RoundStroke(Integer color, float width, float roundLt, float roundRt, float roundRb, float roundLb) {
		return new ShapeDrawable(new RoundedRectShape(color, width, roundLt, roundRt, roundRb, roundLb));
		
	}
	
	/**
	 * The stroke layer comes second so it is drawn over the fill.
	 */
	public static Drawable RoundStrokeAndFill(Integer strokeColor, int width, Integer fillColor,
			float round) {
		return new LayerDrawable(new Drawable[]{Round(fillColor, round), RoundStroke(strokeColor, width, round)});
		
	}

	/**
	 * Padding insets the filled round rect on all four sides, e.g. padding 4 on 100x40 bounds
	 * draws from (4,4) to (96,36).
	 */
	public static Drawable RoundWithPadding(Integer color, float round, float padding) {
		RoundedRectShape shape = new RoundedRectShape(color, round);
		shape.setPadding(padding);
		return new ShapeDrawable(shape);
		
	}

	public static void Set(View target, Drawable drawable) {
		target.setBackgroundDrawable(drawable);
		
	}

	public static Drawable Stroke(Integer color, int width) {
		ShapeDrawable shape = new ShapeDrawable(new RectShape());
		shape.getPaint().setColor(color);
		shape.getPaint().setStyle(Paint.Style.STROKE);
		shape.getPaint().setStrokeWidth(width);
		return shape;
		
	}

	public static Drawable StrokeAndFill(Integer strokeColor, int width, Integer fillColor) {
		return new LayerDrawable(new Drawable[]{Fill(fillColor), Stroke(strokeColor, width)});
		
	}
	
	/**
	 * The eight radii are x/y pairs for the four corners, all set to round.
	 */
	private static Drawable getRippleMask(int color, int round) {

		float[] outerRadii = new float[8];
		Arrays.fill(outerRadii, round);

		RoundRectShape r = new RoundRectShape(outerRadii, null, null);
		ShapeDrawable shapeDrawable = new ShapeDrawable(r);
		shapeDrawable.getPaint().setColor(color);
		return shapeDrawable;
	}
	
	/**
	 * Same scheme as the single-radius Ripple, but each corner takes its own radius for the base,
	 * the mask and the pre-21 overlay.
	 */
	public static Drawable Ripple(Integer color, Integer rippleColor, 
			float roundLt, float roundRt, float roundRb, float roundLb) {
		
		if (Build.VERSION.SDK_INT >= 21) {
			Drawable[] array = {
					Round(color, roundLt, roundRt, roundRb, roundLb),
					new RippleDrawable(ColorStateList.valueOf(rippleColor), null,
							getRippleMask(rippleColor, roundLt, roundRt, roundRb, roundLb)) };
			return new LayerDrawable(array);
		}
		else {
			StateListDrawable sld = new StateListDrawable();
			Integer pressedColor = Color.argb((int) (0.5 * Color.alpha(rippleColor)), Color.red(rippleColor), Color.green(rippleColor), Color.blue(rippleColor));
			sld.addState(new int[]{android.R.attr.state_pressed}, Combine(Round(color, roundLt, roundRt, roundRb, roundLb), Round(pressedColor, roundLt, roundRt, roundRb, roundLb)));
			sld.addState(new int[]{}, Round(color, roundLt, roundRt, roundRb, roundLb));
			return sld;
		}
	}
	
	/**
	 * Radius pairs are ordered top-left, top-right, bottom-right, bottom-left, matching the
	 * parameter order.
	 */
	private static Drawable getRippleMask(int color, float roundLt, float roundRt, float roundRb, float roundLb) {

		float[] outerRadii = { roundLt, roundLt, roundRt, roundRt, roundRb, roundRb, roundLb, roundLb };

		RoundRectShape r = new RoundRectShape(outerRadii, null, null);
		ShapeDrawable shapeDrawable = new ShapeDrawable(r);
		shapeDrawable.getPaint().setColor(color);
		return shapeDrawable;
	}
	
	/**
	 * Unlike the single-radius Round overloads, this does not set the drawable's alpha from the
	 * color.
	 */
	public static Drawable Round(Integer color, float roundLt, float roundRt, float roundRb, float roundLb) {
		return new ShapeDrawable(new RoundedRectShape(color, roundLt, roundRt, roundRb, roundLb));
	}
	
	public static CharSequence Icon(Bitmap image, int width, int height) {
		if (image==null) return "";
		SpannableStringBuilder text = new SpannableStringBuilder();
		Drawable d = new BitmapIconDrawable(image, width, height);
		d.setBounds(0, 0, width, height);
		setSpan(text, d);
		return text;
	}
	
	/**
	 * The anonymous subclass replaces bounds-based drawing: it draws into a width by height
	 * rectangle with the canvas translated by vertOffset, so a positive offset moves the bitmap
	 * down.
	 */
	public static CharSequence Icon(Integer image, int width, int height, final int vertOffset) {
		if (image==null) return "";
		SpannableStringBuilder text = new SpannableStringBuilder();
		Drawable d = new BitmapIconDrawable(image, width, height) {
			@Override public void draw(Canvas canvas) {
				// save and restore keep the translation from affecting whatever the canvas draws
				// next.
				canvas.save();
				canvas.translate(0, vertOffset);
				ImageDrawer2.DrawImage(canvas, bitmap, new Rect(0, 0, width, height), false);
				canvas.restore();
			}
		};
		d.setBounds(0, 0, width, height);
		setSpan(text, d);
		return text;
	}
	
	/**
	 * Same as the Integer overload but the canvas is translated by -vertOffset, so a positive
	 * offset moves the bitmap up.
	 */
	public static CharSequence Icon(Bitmap image, int width, int height, final int vertOffset) {
		if (image==null) return "";
		SpannableStringBuilder text = new SpannableStringBuilder();
		Drawable d = new BitmapIconDrawable(image, width, height) {
			@Override public void draw(Canvas canvas) {
				canvas.save();
				canvas.translate(0, -vertOffset);
				ImageDrawer2.DrawImage(canvas, bitmap, new Rect(0, 0, width, height), false);
				canvas.restore();
			}
		};
		d.setBounds(0, 0, width, height);
		setSpan(text, d);
		return text;
	}
	
	/**
	 * Lets a RectDrawer paint the icon; the drawable reports width and height as its intrinsic
	 * size and hands its current bounds to the callback.
	 */
	public static SpannableStringBuilder Icon(RectDrawer drawer, int width, int height) {
		SpannableStringBuilder text = new SpannableStringBuilder();
		Drawable d = new SizedCallbackDrawable(drawer, width, height);
		d.setBounds(0, 0, width, height);
		setSpan(text, d);
		return text;
	}

	/**
	 * The span covers the single "*" placeholder; because the builder starts empty, 0 to length is
	 * just that one character, and ALIGN_BASELINE puts the drawable's bottom on the text baseline.
	 */
	private static void setSpan(SpannableStringBuilder text, Drawable d) {
		ImageSpan span = new ImageSpan(d, "*", DynamicDrawableSpan.ALIGN_BASELINE);
		text.append("*");
		text.setSpan(span, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
	
	/**
	 * Draws a bitmap stretched to the drawable's bounds and reports the constructor's width and
	 * height as its intrinsic size.
	 */
	public static class BitmapIconDrawable extends Drawable {
		
		
		
		Bitmap bitmap;
         int width;
          int height;
		
		public BitmapIconDrawable(int resourceId, int w, int h) {
			bitmap = ResourceBitmaps.get(resourceId);
			width = w;
			height = h;
		}
		
		public BitmapIconDrawable(Bitmap bitmap, int w, int h) {
			this.bitmap = bitmap;
			width = w;
			height = h;
		}
		
		@Override public void draw(Canvas canvas) {
			// Copies the bounds into the static Paints.Rect instead of allocating a Rect on every
			// draw.
			Rect bounds = Paints.Rect;
			bounds.set(getBounds().left, getBounds().top, getBounds().right, getBounds().bottom);
			ImageDrawer2.DrawImage(canvas, bitmap,
					bounds, false);
		}

		@Override
		public int getIntrinsicHeight() {
			return height;
		}

		@Override
		public int getIntrinsicWidth() {
			return width;
		}

		@Override
		public int getOpacity() {
			return PixelFormat.TRANSPARENT;
		}

		@Override
		public void setAlpha(int alpha) {
			
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
			
		}
		
	}
	
	/**
	 * Callback that paints into given bounds; SizedCallbackDrawable and CallbackDrawable forward
	 * their draw calls to it.
	 */
	public interface RectDrawer {
		
		void draw(Canvas canvas, Rect bounds);
		
	}
	
	public static class SizedCallbackDrawable extends Drawable {
		
		int width;
         int height;
		RectDrawer drawer;
		
		public SizedCallbackDrawable(RectDrawer drawer, int w, int h) {
			this.drawer = drawer;
			width = w;
			height = h;
		}
		
		@Override public void draw(Canvas canvas) {
			drawer.draw(canvas, getBounds());
		}

		@Override
		public int getIntrinsicHeight() {
			return height;
		}

		@Override
		public int getIntrinsicWidth() {
			return width;
		}

		@Override
		public int getOpacity() {
			return PixelFormat.TRANSPARENT;
		}

		@Override
		public void setAlpha(int alpha) {
			
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
			
		}
		
	}
	
	/**
	 * Like SizedCallbackDrawable but with no intrinsic size of its own, so its size comes only
	 * from the bounds it is given.
	 */
	public static class CallbackDrawable extends Drawable {
		
		RectDrawer drawer;
		
		public CallbackDrawable(RectDrawer drawer) {
			this.drawer = drawer;
		}
		
		@Override public void draw(Canvas canvas) {
			drawer.draw(canvas, getBounds());
		}

		@Override
		public int getOpacity() {
			return PixelFormat.TRANSPARENT;
		}

		@Override
		public void setAlpha(int alpha) {
			
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
			
		}
		
	}
	
	/**
	 * Rounded rectangle in one of two modes: a single radius with its own Paint built in the
	 * constructor, or four corner radii drawn with the static Paints objects; isStroke picks
	 * stroke or fill in each mode.
	 */
	public static class RoundedRectShape extends RectShape {

		int color;
		Paint mPaint;
		float width;
		float roundLt;
		float roundRt;
		float roundLb;
		float roundRb;
		boolean isStroke;
		/**
		 * Set only by the four-radius constructors; selects the path-based branch in draw and
		 * getOutline.
		 */
		boolean isManyCornerRounds = false;
		float round;
		
		public RoundedRectShape(Integer color, Integer color2, Float xTo, float width, float round) {
			this.round = round;
			isStroke = true;
			this.width = width;
			// Double-brace initialization: an anonymous Paint subclass configured in its instance
			// initializer.
			mPaint = new Paint() {{
				// CLAMP keeps color before x 0 and color2 past xTo, e.g. xTo 50 on a 200-wide
				// shape is solid color2 from 50 to 200.
				if (color2 != null && xTo != null) setShader(new LinearGradient(0, 0, xTo, 0, color, color2, Shader.TileMode.CLAMP));
				else setColor(color);
				setAntiAlias(true);
				setStyle(Style.STROKE);
				setStrokeWidth(width);
			}};
		}
		
		/**
		 * Only the single-radius fill mode reads padding; the stroke mode insets by half the width
		 * instead.
		 */
		float padding = 0;

		public RoundedRectShape(Integer color, float round) {
			this.round = round;
			isStroke = false;
			mPaint = new Paint() {{
				setColor(color);
				setAntiAlias(true);
			}};
		}
		
		public RoundedRectShape(Integer color, float roundLt, float roundRt, float roundRb, float roundLb) {
			isStroke = false;
			isManyCornerRounds = true;
			this.color = color;
			this.roundLt = roundLt;
			this.roundRt = roundRt;
			this.roundLb = roundLb;
			this.roundRb = roundRb;
		}
		
		public RoundedRectShape(Integer color, float width, float roundLt, float roundRt, float roundRb, float roundLb) {
			isStroke = true;
			isManyCornerRounds = true;
			this.color = color;
			this.width = width;
			this.roundLt = roundLt;
			this.roundRt = roundRt;
			this.roundLb = roundLb;
			this.roundRb = roundRb;
		}
		
		public void setPadding(float p) {
			padding = p;
		}

		@Override public void draw(Canvas canvas, Paint paint) {
			// Four-radius mode uses neither mPaint nor the paint passed in; it sets color, and for
			// strokes the width, on the static paint each time because that object keeps whatever
			// the previous user set.
			if (isManyCornerRounds) {
				Paint prC;
				if (isStroke) {
					prC = Paints.StrokePaint;
					prC.setColor(color);
					prC.setStrokeWidth(width);
				}
				else {
					prC = Paints.FillPaint;
					prC.setColor(color);
				}
				RectF r = Paints.RectF;
				r.set(0, 0, getWidth(), getHeight());
				Path path = new Path();
				// Eight values are x/y radius pairs for top-left, top-right, bottom-right,
				// bottom-left.
				float hCorns[] = new float[8];
				hCorns[0] = hCorns[1] = roundLt;
				hCorns[2] = hCorns[3] = roundRt;
				hCorns[4] = hCorns[5] = roundRb;
				hCorns[6] = hCorns[7] = roundLb;
				path.addRoundRect(r, hCorns, Path.Direction.CW);
				canvas.drawPath(path, prC);
			}
			else {
				// Copies mPaint into the ShapeDrawable's paint, replacing that paint's own color
				// and style.
				paint.set(mPaint);
				// A stroke is inset by half its width so it stays inside the bounds, e.g. width 4
				// on 100x40 gives the rect (2,2,98,38); a fill is inset by padding.
				float widthInset = isStroke ? width / 2 : padding, heightInset = widthInset;
				RectF r = new RectF(widthInset, heightInset, getWidth() - widthInset, getHeight() - heightInset);
				canvas.drawRoundRect(r, round, round, paint);
			}
		}
		
		/**
		 * Supplies the outline used for shadows and outline clipping on API 21 and later, with the
		 * same corner radii as draw.
		 */
		@TargetApi(Build.VERSION_CODES.LOLLIPOP)
		@Override
		public void getOutline(Outline outline) {
			if (isManyCornerRounds) {
				Path path = new Path();
				RectF r = Paints.RectF;
				r.set(0, 0, getWidth(), getHeight());
				float hCorns[] = new float[8];
				hCorns[0] = hCorns[1] = roundLt;
				hCorns[2] = hCorns[3] = roundRt;
				hCorns[4] = hCorns[5] = roundRb;
				hCorns[6] = hCorns[7] = roundLb;
				path.addRoundRect(r, hCorns, Path.Direction.CW);
				// setConvexPath accepts this path because a rounded rectangle is convex.
				outline.setConvexPath(path);
			}
			else outline.setRoundRect(0, 0, (int) getWidth(), (int) getHeight(), round);
		}
		
	}
	
	/**
	 * Oval filling or stroking the shape's bounds with the static Paints objects; the one-argument
	 * constructor makes a fill, the two-argument one a stroke.
	 */
	public static class OvalShape extends RectShape {

		int color;
		float strokeWidth = 0;
		boolean isStroke = true;
		
		public OvalShape(Integer color, float strokeWidth) {
			this.strokeWidth  = strokeWidth;
			this.color = color;
		}

		public OvalShape(Integer color) {
			isStroke = false;
			this.color = color;
		}

		@Override public void draw(Canvas canvas, Paint paint) {
			Paint prC;
			if (isStroke) {
				prC = Paints.StrokePaint;
				prC.setStrokeWidth(strokeWidth);
			} else {
				prC = Paints.FillPaint;
			}
			prC.setColor(color);
			// Same half-width inset as the rounded stroke, e.g. strokeWidth 6 on 60x60 gives
			// (3,3,57,57).
			float widthInset = isStroke ? strokeWidth / 2 : 0, heightInset = widthInset;
			RectF r = Paints.RectF;
			r.set(widthInset, heightInset, getWidth() - widthInset, getHeight() - heightInset);
			canvas.drawOval(r, prC);
		}
		
	}
	
}
