/*
 * Shows a live countdown to a target Date as three pairs of digit tiles (hours, minutes, seconds)
 * split by two colon dividers. A RepeatingTask runs only while the view is attached and redraws on
 * each tick from the time left until the date. It blinks the dividers once per second and hides
 * the hours or seconds pair as needed. When time runs out, it calls the expiry callback once,
 * shows zeros and stops itself. setDate sets the target, decides whether seconds are shown and
 * restarts the task if it had stopped.
 */
package com.session.core_ui.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.session.core.interfaces.IUICountDown;
import com.garraria.Paints;
import com.garraria.RealSizes;
import com.garraria.RepeatingTask;
import com.garraria.TimeUtils;
import com.garraria.shorts.LPL;
import com.garraria.shorts.LPR;

import java.util.Date;

public class UICountDown extends IUICountDown {
	/**
	 * Digits 1-2 show hours, 3-4 minutes and 5-6 seconds, each pair as tens then units.
	 */
	CountDownDigit number1, number2, number3, number4, number5, number6;
	View divider1, divider2;
	LinearLayout linear;
	
	/**
	 * At the end of every tick this value is applied to each divider that is not GONE, so it
	 * drives the blink.
	 */
	boolean isViewDivider = true;
	
	public UICountDown(Context context) {
		super(context);

		addView(linear = new LinearLayout(context), LPR.createWrap().get());
		
		number1 = new CountDownDigit(context);
		number1.setText("0");
		linear.addView(number1, LPL.createWrap().get());
		
		number2 = new CountDownDigit(context);
		number2.setText("0");
		linear.addView(number2, LPL.createWrap().get());
		
		linear.addView(divider1 = new View(context), LPL.create(RealSizes.d4, LPR.MATCH).gravity(RelativeLayout.CENTER_VERTICAL).get());
		divider1.setBackgroundDrawable(new DividerDrawable());
		
		number3 = new CountDownDigit(context);
		number3.setText("0");
		linear.addView(number3, LPL.createWrap().get());
		
		number4 = new CountDownDigit(context);
		number4.setText("0");
		linear.addView(number4, LPL.createWrap().get());
		
		(divider2 = new View(context)).setBackgroundDrawable(new DividerDrawable());
		linear.addView(divider2, LPL.create(RealSizes.d4, LPR.MATCH).gravity(RelativeLayout.CENTER_VERTICAL).get());
		
		number5 = new CountDownDigit(context);
		number5.setText("0");
		linear.addView(number5, LPL.createWrap().get());
		
		number6 = new CountDownDigit(context);
		number6.setText("0");
		linear.addView(number6, LPL.createWrap().get());
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
	}
	
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		service.start();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		service.stop();
	}
	
	
	@Override
	public void setCallback(Runnable onExpired) {
		callback = onExpired;
	}
	
	
	Date date;
	boolean hasSeconds;
	RepeatingTask service = new RepeatingTask() {
		// Stays null until the first tick, so the first tick leaves the blink state unchanged.
		Long lastSecond = null;
		@Override
		public void process() {
			// With no target date the tick changes nothing, but the task keeps running.
			if(date == null)return;
			
			Date fromDate = TimeUtils.getNow();
			// Milliseconds left; a difference of exactly zero still counts as running, and only a
			// negative one expires.
			Long diff = (date.getTime() - fromDate.getTime());
			
			if(diff < 0){
				// hasCallbackCall makes the callback fire at most once per setDate, even though
				// each restart of the task can reach this branch again.
				if(!hasCallbackCall) {
					hasCallbackCall = true;
					if(callback != null){
						callback.run();
					}
				}
				
				// With seconds, the hours pair is dropped so the view reads 00:00 as minutes and
				// seconds; without seconds, it reads 00:00 as hours and minutes.
				if(hasSeconds){
					number1.setVisibility(View.GONE);
					number2.setVisibility(View.GONE);
					divider1.setVisibility(View.GONE);
					
					number3.setText("0");
					number4.setText("0");
					
					number5.setText("0");
					number6.setText("0");
				}else{
					number1.setText("0");
					number2.setText("0");
					
					number3.setText("0");
					number4.setText("0");
					
					divider2.setVisibility(View.GONE);
					number5.setVisibility(View.GONE);
					number6.setVisibility(View.GONE);
				}
				
				// Forces steady colons on the final frame instead of leaving them in the hidden
				// half of a blink.
				isViewDivider = true;
				// Ends ticking. onAttachedToWindow starts it again, and so does setDate while attached.
				stop();
			}else{
				long seconds = (diff / 1000) % 60;
				
				// dividers blink: shown on the first tick of each new second, hidden on the next
				if(lastSecond != null){
					// lastSecond is unboxed here, so the seconds compare by value.
					if(lastSecond != seconds){
						isViewDivider = true;
					}else{
						isViewDivider = false;
					}
				}
				
				lastSecond = seconds;
				
				// For example, 3,725,000 ms is 3725 s, which gives seconds 5, minutes 62 % 60 = 2
				// and hours 1, shown as 01:02:05.
				long minutes = (diff / 1000 / 60) % 60;
				// Modulo 100 keeps hours to two digits, so 101 hours left shows as 01.
				long hours = (diff / 1000 / 60 / 60) % 100;
				
				if(hasSeconds) {
					divider2.setVisibility(View.VISIBLE);
					number5.setVisibility(View.VISIBLE);
					number6.setVisibility(View.VISIBLE);
					
					number5.setText((seconds / 10) + "");
					number6.setText((seconds % 10) + "");
				}
				
				// The hours pair is hidden only when under an hour remains and seconds are shown;
				// without seconds, hours always show so the display stays HH:MM.
				if(hours > 0 || !hasSeconds) {
					number1.setVisibility(View.VISIBLE);
					number2.setVisibility(View.VISIBLE);
					divider1.setVisibility(View.VISIBLE);
					
					number1.setText((hours / 10) + "");
					number2.setText((hours % 10) + "");
				}else{
					number1.setVisibility(View.GONE);
					number2.setVisibility(View.GONE);
					divider1.setVisibility(View.GONE);
				}
				
				number3.setText((minutes / 10) + "");
				number4.setText((minutes % 10) + "");
			}
			
			if(divider1.getVisibility() != View.GONE)
				divider1.setVisibility(isViewDivider ? View.VISIBLE : View.INVISIBLE);
			
			if(divider2.getVisibility() != View.GONE)
				divider2.setVisibility(isViewDivider ? View.VISIBLE : View.INVISIBLE);
		}
		
		@Override
		public int getTimeout() {
			return 500;
		}
	};

	@Override
	public void setDate(Date date, boolean hasSeconds) {
		// Clears the one-shot flag so the new target can fire the callback again.
		hasCallbackCall = false;
		divider2.setVisibility(hasSeconds ? View.VISIBLE : View.GONE);
		number5.setVisibility(hasSeconds ? View.VISIBLE : View.GONE);
		number6.setVisibility(!hasSeconds ? View.GONE : View.VISIBLE);
		
		this.date = date;
		this.hasSeconds = hasSeconds;
		// The task stops itself on expiry, so it is restarted here; when detached,
		// onAttachedToWindow starts it instead.
		if (isAttachedToWindow() && !service.isStarted())
			service.start();
	}
	
	
	/**
	 * A digit tile that draws a rounded background and a split line behind its own text.
	 */
	public static class CountDownDigit extends AppCompatTextView {
		public CountDownDigit(Context context) {
			super(context);
			Paints.SetText(this, "OpenSans-Regular.ttf", 20, Color.WHITE);
			this.setPadding(RealSizes.d5, RealSizes.d2, RealSizes.d5, RealSizes.d2);
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			// p insets the shapes by half of f3 and c is the vertical midline where the split line
			// sits.
			float p = RealSizes.f3 / 2;
			float c = getMeasuredHeight() / 2;
			
			// Paints.RectF and Paints.FillPaint are shared objects, so each shape resets both
			// bounds and color before drawing.
			RectF rectF = Paints.RectF;
			
			// rounded background
			rectF.set(p, p, getMeasuredWidth() - p, getMeasuredHeight() - p);
			Paint paint =Paints.FillPaint;
			paint.setColor(0xff9957EC);
			
			canvas.drawRoundRect(rectF, RealSizes.d3, RealSizes.d3, paint);
			
			// horizontal split line across the middle
			rectF.set(p, c, getMeasuredWidth()  - p, c + RealSizes.f1);
			paint.setColor(0x55ffffff);
			canvas.drawRect(rectF, paint);
			
			// side notches at the split line
			rectF.set(p - RealSizes.f1, c - RealSizes.f1, p, c + RealSizes.f2);
			paint.setColor(0xff000000);
			canvas.drawRect(rectF, paint);
			
			// The right notch mirrors the left one at the other edge.
			rectF.set(getMeasuredWidth() - p, c - RealSizes.f1, getMeasuredWidth() - p + RealSizes.f1, c + RealSizes.f2);
			paint.setColor(0xff000000);
			canvas.drawRect(rectF, paint);
			
			// The text is drawn last so it sits on top of the background shapes.
			super.onDraw(canvas);
		}
	}
	
	// draws the two dots of a colon separator
	public static class DividerDrawable extends Drawable {
		@Override
		public void draw(Canvas canvas) {
			Rect rect = getBounds();
			
			// The two dots are squares of side f3, centred oa above and below the bounds centre,
			// so their centres are f7 apart.
			float oa = RealSizes.f7 / 2;
			float oc = RealSizes.f3 / 2;
			
			int cx = rect.centerX();
			int cy = rect.centerY();
			
			RectF rectF = Paints.RectF;
			rectF.set(cx - oc, cy - oa - oc, cx + oc, cy - oa + oc);
			Paint paint= Paints.FillPaint;
			paint.setColor(0xff9957EC);
			
			canvas.drawRect(rectF, paint);
			
			rectF.set(cx - oc, cy + oa - oc, cx + oc, cy + oa + oc);
			paint.setColor(0xff9957EC);
			canvas.drawRect(rectF, paint);
		}
		
		/**
		 * Alpha and color filters are ignored, and the drawable reports itself as translucent.
		 */
		@Override
		public void setAlpha(int i) {
		
		}
		
		@Override
		public void setColorFilter(ColorFilter colorFilter) {
		
		}
		
		@Override
		public int getOpacity() {
			return PixelFormat.TRANSLUCENT;
		}
	}
	
	/**
	 * Set through setCallback, and run from the tick at most once for each setDate.
	 */
	Runnable callback;
	boolean hasCallbackCall = false;
}
