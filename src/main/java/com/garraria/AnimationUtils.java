/*
 * Builds Android view animations (fades, slides, rotations, scales and their combinations) and
 * plays them on a given view, setting its visibility before and after and calling an optional
 * EndCallback when the animation ends. Several helpers chain steps: blimp and jump run two halves
 * back to back, changeText slides the old text out, swaps it and slides the new text in, and
 * rotate_cicle restarts itself on each end. AnimationGuard records when it was created and cancels
 * an animation whose start callback comes more than 200 ms later, calling the given listener's
 * onAnimationEnd directly so follow-up work still runs. PressScaleHelper remembers the pressed
 * state so that repeated state changes start only one shrink or restore animation.
 */
package com.garraria;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

public class AnimationUtils {
	/**
	 * Dips the view's alpha from 1 down to scale and back to 1, then calls event; scale is used as
	 * an alpha value, so 0 is fully transparent and 1 is opaque. Example: duration 600 and scale
	 * 0.3 give 300 ms fading to 0.3 with deceleration, then 300 ms back to 1 with acceleration.
	 */
	public static void blimp(final View view, final int duration, final float scale,
			final EndCallback event) {
		// Integer division. For example, duration = 301 gives two halves of 150 ms, which is 300 ms in
		// total.
		final int halfDuration = duration / 2;
		AlphaAnimation alpha = new AlphaAnimation(1, scale);// 0是透明度，1是不透明
		alpha.setDuration(halfDuration);
		alpha.setInterpolator(new DecelerateInterpolator());
		// If this first half starts late, the guard calls the onAnimationEnd below directly, so
		// the second half and event still run.
		alpha.setAnimationListener(new GuardedAnimationListener(view) {
			@Override
			public void onAnimationEnd(Animation animation) {
				AlphaAnimation alpha = new AlphaAnimation(scale, 1);// 0是透明度，1是不透明
				alpha.setDuration(halfDuration);
				alpha.setInterpolator(new AccelerateInterpolator());
				// The second half gets its own guard, whose 200 ms window counts from now, not
				// from the call to blimp.
				alpha.setAnimationListener(new RepeatEndListener(view, event));
				view.startAnimation(alpha);
			}
		});
		view.startAnimation(alpha);
	}

	static public class AnimationGuard {
		/**
		 * Set when the guard is built, so a guard has to be created just before its animation is
		 * started for the 200 ms window to mean anything.
		 */
		public long start = System.currentTimeMillis();

		// Stops the animation if it starts more than 200 ms after this guard was created.
		public void valid(final View view, final Animation animation,
				final AnimationListener listener) {
			// Example: a guard made at 1000 ms whose start callback comes at 1250 ms gives 250 >
			// 200, so the animation is cancelled; a callback at exactly 1200 ms lets it run.
			if ((System.currentTimeMillis() - start) > 200) {
				// The animation's listener is swapped for one that does nothing before
				// clearAnimation, so any callback the framework sends while clearing cannot reach
				// the caller's listener a second time.
				animation.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationEnd(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationStart(Animation animation) {

					}
				});
				view.clearAnimation();
				// The caller's listener gets onAnimationEnd once, from here, so its end work
				// (visibility changes, callbacks, next steps) still happens for a cancelled
				// animation.
				if (listener != null) {
					listener.onAnimationEnd(animation);
				}
			}
		}
	}

	/**
	 * Final link of a chain: it fires event when its animation ends, and its guard counts from
	 * when the listener is constructed.
	 */
	static public class RepeatEndListener implements AnimationListener {
		EndCallback event;
		View view;
		AnimationGuard data;

		public RepeatEndListener(View view, EndCallback event) {
			this.event = event;
			this.view = view;
			this.data = new AnimationGuard();
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			// The callback runs here, once the second half has finished.
			if (event != null)
				event.onEnd();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
			// A late start reaches this listener's onAnimationEnd once, so event still runs in
			// that case.
			data.valid(view, animation, this);
		}

	}

	/**
	 * Uses 300 ms and RealSizes.intSize5 as the slide distance.
	 */
	public static void changeText(final TextView text, final CharSequence str) {
		AnimationUtils.changeText(text, str, 300, RealSizes.intSize5);

	}

	public static void changeText(final TextView text, final CharSequence str,
			final int duration, final int y) {
		AnimationUtils.changeText(text, str, duration, y, null, null);
	}

	public static void changeText(final TextView text, final CharSequence str,
			final int duration, final int y, final EndCallback eventChange) {
		AnimationUtils.changeText(text, str, duration, y, eventChange, null);
	}

	public static void changeText(final TextView text, final CharSequence str,
			final int duration, final int y, final EndCallback eventChange, final EndCallback eventPost) {
		// String.equals is only true for another String with the same characters, so when str is
		// any other CharSequence the slide runs even if the text looks the same; equal text does
		// nothing and calls neither callback.
		if (!text.getText().toString().equals(str)) {
			// First step: slide the old text by y while fading it out.
			to_left_and_hide(text, duration, y, true, new EndCallback() {

				@Override
				public void onEnd() {
					// The hide-mode end handler has just made the view GONE; INVISIBLE keeps its
					// layout space while the text is swapped, so neighbouring views do not shift.
					text.setVisibility(View.INVISIBLE);
					// Posting defers the text change and the second slide until after this end
					// callback has returned.
					text.post(new Runnable() {

						@Override
						public void run() {
							text.setText(str);
							if (eventChange != null) {
								eventChange.onEnd();
							}
							// Slides in from the opposite side: with y = 20 the old text leaves
							// toward +20 and the new text comes in from -20 back to 0, fading in,
							// and eventPost runs when it lands.
							to_left_and_hide(text, duration, -y, false, eventPost);
						}
					});
				}
			});
		}

	}

	/*
	 * 渐现效果
	 */
	public static void fadein(final View view, final int duration) {
		// The null resolves to the three-argument fadein(View, int, EndCallback), which fades from
		// 0 without a guard.
		AnimationUtils.fadein(view, duration, null);
	}

	/**
	 * Guarded fade from fromAlpha to opaque; a late start skips the fade but still calls event
	 * through the guard.
	 */
	public static void fadein(final View view, final int duration,
			final float fromAlpha, final EndCallback event
			) {
		AlphaAnimation alpha = new AlphaAnimation(fromAlpha, 1);// 0是透明度，1是不透明
		alpha.setDuration(duration);
		view.setVisibility(View.VISIBLE);


		final AnimationGuard data = new AnimationGuard();
		alpha.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				data.valid(view, animation, this);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (event != null) {
					event.onEnd();
				}
			}
		});
		view.startAnimation(alpha);
	}

	public static void fadein(final View view, final int duration,
			final EndCallback event
			) {
		AlphaAnimation alpha = new AlphaAnimation(0, 1);// 0是透明度，1是不透明
		alpha.setDuration(duration);
		// The view is made VISIBLE before the fade so a hidden or GONE view can be faded in.
		view.setVisibility(View.VISIBLE);
		alpha.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (event != null) {
					event.onEnd();
				}
			}
		});
		view.startAnimation(alpha);
	}

	public static void fadeout(final View view, final int duration) {
		AnimationUtils.fadeout(view, duration, null);
	}

	public static void fadeout(final View view, final int duration,
			final EndCallback event) {
		AlphaAnimation alpha = new AlphaAnimation(1, 0);// 0是透明度，1是不透明
		alpha.setDuration(duration);
		// Forced VISIBLE first so the fade is drawn even if the view was hidden; it ends GONE, and
		// a later fadein makes it visible again.
		view.setVisibility(View.VISIBLE);
		alpha.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				view.setVisibility(View.GONE);
				if (event != null) {
					event.onEnd();
				}
			}
		});
		view.startAnimation(alpha);
	}

	/*
	 * 由下开始出现
	 */
	public static void fromy_and_show(View view, int duration, int y, boolean hide) {
		AnimationUtils.fromy_and_show(view, duration, y, hide, null);
	}

	public static void fromy_and_show(final View view, int duration, int y,
			final boolean hide, final EndCallback event) {
		// The true argument makes both child animations share the set's interpolator.
		AnimationSet animset = new AnimationSet(true);
		// With hide true, the view moves 0 → y and fades out, then becomes GONE. With hide false, it
		// moves y → 0 and fades in.
		TranslateAnimation transAnim = new TranslateAnimation(0, 0, hide ? 0 : y, hide ? y
				: 0);
		animset.setInterpolator(new AccelerateDecelerateInterpolator());
		transAnim.setDuration(duration);
		view.setVisibility(View.VISIBLE);
		final AnimationGuard data = new AnimationGuard();
		// The end handler sits on the translation, which has the same duration as the fade, so
		// visibility changes and event run when the whole effect is done.
		transAnim.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				data.valid(view, animation, this);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (hide) {
					view.setVisibility(View.GONE);
				} else {
					view.setVisibility(View.VISIBLE);
				}
				if (event != null) {
					event.onEnd();
				}
			}
		});
		animset.addAnimation(transAnim);
		AlphaAnimation alpha = new AlphaAnimation(!hide ? 0 : 1, hide ? 0 : 1);// 0是透明度，1是不透明
		alpha.setDuration(duration);
		animset.addAnimation(alpha);
		view.startAnimation(animset);
	}

	/*
	 * 弹一下 弹一弹只需要把View的Y坐标向上偏移，然后通过setAnimationListener监听，
	 * 在onAnimationEnd里再把View的位置下移至原位，就实现了弹一弹效果
	 */
	public static void jump(final View view, final int duration, final int y) {
		// Example: duration 400 and y 30 move the view up 30 px in 200 ms, then back down in 200
		// ms.
		final int halfDuration = duration / 2;
		TranslateAnimation jumpAnim = new TranslateAnimation(0, 0, 0, -y);
		jumpAnim.setDuration(halfDuration);
		jumpAnim.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The return half has no listener, so jump gives no end notification.
				TranslateAnimation jumpAnim = new TranslateAnimation(0, 0, -y,
						0);
				jumpAnim.setDuration(halfDuration);
				view.startAnimation(jumpAnim);
			}
		});
		view.startAnimation(jumpAnim);
	}

	/**
	 * Forwards only the end of an animation to an optional EndCallback; start and repeat are
	 * ignored.
	 */
	public static class OnEndAnimationListener implements AnimationListener {
		EndCallback event;

		public OnEndAnimationListener(EndCallback event) {
			this.event = event;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			if (event != null) {
				event.onEnd();
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	}

	/*
	 * 旋转
	 */
	public static void rotate(final View view, final int duration, final int degree) {
		AnimationUtils.rotate(view, duration, degree, null);

	}

	public static void rotate(final View view, final int duration, final int degree,
			final EndCallback event) {
		// Pivot is the view's centre, given as half of its own width and height.
		RotateAnimation rotateAnim = new RotateAnimation(0, degree,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateAnim.setInterpolator(new AccelerateDecelerateInterpolator());
		rotateAnim.setDuration(duration);
		rotateAnim.setFillAfter(true);// 不恢复原位
		rotateAnim.setAnimationListener(new OnEndAnimationListener(event));
		view.startAnimation(rotateAnim);
	}

	public static void rotate_cicle(final View view, final int duration) {
		// Each finished 0 → 360 turn starts the next, so the view keeps spinning with no stop
		// condition here; with fillAfter the view rests at 360, which looks the same as 0.
		AnimationUtils.rotate(view, duration, 360, new EndCallback() {

			@Override
			public void onEnd() {
				AnimationUtils.rotate_cicle(view, duration);
			}

		});
	}

	public static void rotate_hide(final View view, final int duration, final boolean hide, final EndCallback event) {
		AnimationSet set = new AnimationSet(true);
		set.setInterpolator(new DecelerateInterpolator());
		// The set's duration is pushed to both children, so the rotation and the fade finish
		// together.
		set.setDuration(duration);
		view.setVisibility(View.VISIBLE);
		// With hide true, the view turns 0 → 180 while fading out, then becomes GONE. With hide false,
		// it turns from -180 back to 0 while fading in.
		RotateAnimation rotateAnim = new RotateAnimation(hide ? 0 : -180, hide ? 180 : 0,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		AlphaAnimation alpha = new AlphaAnimation(hide ? 1 : 0, !hide ? 1 : 0);
		set.addAnimation(rotateAnim);
		set.addAnimation(alpha);
		// The end handler is on the fade child; in hide mode it leaves the view GONE.
		alpha.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (hide) {
					view.setVisibility(View.GONE);
				}
				if (event != null) {
					event.onEnd();
				}

			}
		});
		view.startAnimation(set);
	}

	/*
	 * 平移
	 */
	public static void to_left_and_hide(final View view, final int duration,
			final int increment, final boolean hide) {
		AnimationUtils.to_left_and_hide(view, duration, increment, hide, null);
	}

	public static void to_left_and_hide(final View view, final int duration,
			final int increment, final boolean hide, final EndCallback event) {
		AnimationSet animset = new AnimationSet(true);
		// Showing decelerates into place and hiding accelerates away.
		if (!hide) {
			animset.setInterpolator(new DecelerateInterpolator());
		} else {
			animset.setInterpolator(new AccelerateInterpolator());
		}
		// With hide true, the view slides 0 → increment, fades out and ends GONE. With hide false, it
		// slides increment → 0 and fades in.
		TranslateAnimation left = new TranslateAnimation(hide ? 0 : increment,
				hide ? increment : 0, 0, 0);
		left.setDuration(duration);
		view.setVisibility(View.VISIBLE);
		left.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (hide) {
					view.setVisibility(View.GONE);
				} else {
					view.setVisibility(View.VISIBLE);
				}
				if (event != null) {
					event.onEnd();
				}
			}
		});
		animset.addAnimation(left);
		AlphaAnimation alpha = new AlphaAnimation(!hide ? 0 : 1, hide ? 0 : 1);// 0是透明度，1是不透明
		alpha.setDuration(duration);
		animset.addAnimation(alpha);
		view.startAnimation(animset);
	}

	public static void to_up_and_hide(final View view, final int duration,
			final int increment, final boolean hide) {
		AnimationUtils.to_up_and_hide(view, duration, increment, hide, null);
	}

	public static void to_up_and_hide(final View view, final int duration,
			final int increment, final boolean hide, final EndCallback event) {
		AnimationSet animset = new AnimationSet(true);
		if (!hide) {
			animset.setInterpolator(new DecelerateInterpolator());
		} else {
			animset.setInterpolator(new AccelerateInterpolator());
		}
		// The increment is negated, so a positive value moves the view up, since screen y grows
		// downward: hiding goes 0 → -increment and showing comes from -increment to 0.
		TranslateAnimation top = new TranslateAnimation(0, 0,
				hide ? 0 : -increment, hide ? -increment : 0);
		top.setDuration(duration);
		view.setVisibility(View.VISIBLE);
		top.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (hide) {
					view.setVisibility(View.GONE);
				} else {
					view.setVisibility(View.VISIBLE);
				}
				if (event != null) {
					event.onEnd();
				}
			}
		});
		animset.addAnimation(top);
		AlphaAnimation alpha = new AlphaAnimation(!hide ? 0 : 1, hide ? 0 : 1);// 0是透明度，1是不透明
		alpha.setDuration(duration);
		animset.addAnimation(alpha);
		view.startAnimation(animset);
	}

	/**
	 * Same motion and visibility handling as to_left_and_hide, but without the fade, and the
	 * translation has fillAfter.
	 */
	public static void to_left(final View view, final int duration, final int increment,
			final boolean hide, final EndCallback event) {
		AnimationSet animset = new AnimationSet(true);
		if (!hide) {
			animset.setInterpolator(new DecelerateInterpolator());
		} else {
			animset.setInterpolator(new AccelerateInterpolator());
		}
		TranslateAnimation left = new TranslateAnimation(hide ? 0 : increment,
				hide ? increment : 0, 0, 0);
		left.setDuration(duration);
		left.setFillAfter(true);
		view.setVisibility(View.VISIBLE);
		left.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (hide) {
					view.setVisibility(View.GONE);
				} else {
					view.setVisibility(View.VISIBLE);
				}
				if (event != null) {
					event.onEnd();
				}
			}
		});
		animset.addAnimation(left);
		view.startAnimation(animset);
	}

	/**
	 * 向上移动y
	 * @param view
	 * @param duration
	 * @param y
	 */
	public static void toup(final View view, final int duration, final int y) {
		AnimationUtils.toup(view, duration, y, null);
	}

	public static void toup(final View view, final int duration, final int y, final EndCallback event) {
		// With fillAfter the view stays drawn y px higher after the animation, though its layout
		// position does not change.
		TranslateAnimation toup = new TranslateAnimation(0, 0, 0, -y);
		toup.setDuration(duration);
		toup.setFillAfter(true);
		toup.setInterpolator(new AccelerateDecelerateInterpolator());

		toup.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				if (event != null) {
					event.onEnd();
				}
			}
		});
		view.startAnimation(toup);
	}
	/*
	 * 向上平移，同时同步改变alpha倍
	 */
	public static void toup_alpha(final View view, final int duration, final int y,
			final float minbegin, final float minalpha, final EndCallback event) {
		AnimationSet alphaToup = new AnimationSet(true);
		// fillAfter on the set and on both children keeps the faded, raised look after the end.
		alphaToup.setFillAfter(true);
		// Alpha runs from minbegin to minalpha over the same duration as the upward move, so both
		// finish together.
		AlphaAnimation alpha = new AlphaAnimation(minbegin, minalpha);// 0是透明度，1是不透明
		alpha.setDuration(duration);
		alpha.setFillAfter(true);
		alphaToup.addAnimation(alpha);
		TranslateAnimation toup = new TranslateAnimation(0, 0, 0, -y);
		toup.setDuration(duration);
		toup.setFillAfter(true);
		alphaToup.addAnimation(toup);
		alphaToup.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {

			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				if (event != null) {
					event.onEnd();
				}
			}
		});
		view.startAnimation(alphaToup);
	}

	/*
	 * 缩放，以自身中心为基点
	 */
	public static void scale(final View view, final int duration, final float beginScale) {
		AnimationUtils.scale(view, duration, beginScale, 1, null);
	}

	public static void scale(final View view, final int duration,
			final float beginScale, final float endScale) {
		AnimationUtils.scale(view, duration, beginScale, endScale, null);
	}

	public static void scale(View view, int duration, float beginScale,
			float endScale, final EndCallback event) {
		// The same factor is used on both axes around the centre, so the view scales without
		// distortion.
		ScaleAnimation scaleAnim = new ScaleAnimation(beginScale, endScale,
				beginScale, endScale, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnim.setDuration(duration);
		view.setVisibility(View.VISIBLE);
		scaleAnim.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {

			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				if (event != null) {
					event.onEnd();
				}
			}
		});
		view.startAnimation(scaleAnim);
	}

	/*
	 * 缩放且渐变消失,尾部隐身的样式
	 */
	public static void scale_and_hide(final View view, final int duration,
			final float beginScale, final float endScale, final boolean hide,
			EndCallback event) {
		ScaleAnimation scaleAnim = new ScaleAnimation(beginScale, endScale,
				beginScale, endScale, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnim.setDuration(duration);
		// Alpha follows hide: 1 → 0 when hiding and 0 → 1 when showing; the end handler only calls
		// event and does not change visibility.
		AlphaAnimation alpha = new AlphaAnimation(hide ? 1 : 0, hide ? 0 : 1);// 0是透明度，1是不透明
		AnimationSet animset = new AnimationSet(true);
		animset.addAnimation(scaleAnim);
		animset.addAnimation(alpha);
		// The set's duration overrides the children's, so the scale and the fade run for the same
		// time.
		animset.setDuration(duration);
		view.setVisibility(View.VISIBLE);
		scaleAnim.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {

			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				if (event != null) {
					event.onEnd();
				}
			}
		});
		view.startAnimation(animset);
	}

	/**
	 * Turns pressed/unpressed state changes into a shrink and a restore, using is_pressed to
	 * ignore repeats of the same state.
	 */
	public static class PressScaleHelper {
		float pressScale;
		int duration;
		boolean is_pressed = false;

		public PressScaleHelper(int duration, float pressScale) {
			this.duration = duration;
			this.pressScale = pressScale;
		}

		public void drawableStateChanged(View view, boolean pressed) {
			// A view that is not visible only has its animation cleared; is_pressed keeps its old
			// value.
			if (view.getVisibility() != View.VISIBLE) {
				view.clearAnimation();
				return;
			}
			// Devices at API level 10 or lower get no press animation.
			if (android.os.Build.VERSION.SDK_INT <= 10) {
				return;
			}
			// Example: duration 100 and pressScale 0.9 give 1 → 0.9 on the first pressed event and
			// 0.9 → 1 on the next release; further pressed events in between start nothing.
			if (pressed) {
				if (!is_pressed) {
					AnimationUtils.scale_for_setPressScalable(view, duration, 1, pressScale);
				}
				is_pressed = true;
			} else {
				if (is_pressed) {
					AnimationUtils.scale_for_setPressScalable(view, duration, pressScale, 1);
				}
				is_pressed = false;
			}
		}
	}

	public static void scale_for_setPressScalable(View view, int duration,
			float begin, float scale) {
		// Clearing first lets the new animation replace one still running, such as a release that
		// comes mid-shrink.
		view.clearAnimation();
		AnimationSet froyoAnimationSet = new AnimationSet(true);
		froyoAnimationSet.setFillAfter(true);
		froyoAnimationSet.setDuration(duration);
		Animation sat = new ScaleAnimation(begin, scale, begin, scale,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		sat.setDuration(duration);
		sat.setFillAfter(true);
		sat.setInterpolator(new DecelerateInterpolator());
		froyoAnimationSet.addAnimation(sat); // add the scale animation to the set
		// begin and scale are also the alpha values, so pressing to 0.9 fades the view to 0.9 as
		// well; fillAfter keeps that look until the next animation.
		Animation alpha = new AlphaAnimation(begin, scale);
		alpha.setDuration(duration);
		alpha.setFillAfter(true);
		froyoAnimationSet.addAnimation(alpha);
		view.startAnimation(froyoAnimationSet);
	}

	/*
	 * 改变透明度，并监听监听器
	 */
	public static void toAlpha(final View view, final int duration,
			final float alpha, final EndCallback event) {
		// Starts from the view's alpha property, not from any alpha left by an earlier animation
		// with fillAfter.
		AlphaAnimation alphaAnim = new AlphaAnimation(view.getAlpha(), alpha);
		alphaAnim.setDuration(duration);
		alphaAnim.setFillAfter(true);
		alphaAnim.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (event != null) {
					event.onEnd();
				}
			}
		});
		view.startAnimation(alphaAnim);
	}

	/**
	 * Single hook called after an animation or chain finishes; every method that takes one skips
	 * it when it is null.
	 */
	public static interface EndCallback {
		public void onEnd();
	}

	/**
	 * Subclasses supply onAnimationEnd; a late start calls that method directly through the guard,
	 * so it is the one place for end work in both cases.
	 */
	public abstract static class GuardedAnimationListener implements AnimationListener {
		View view;
		AnimationGuard data;

		public GuardedAnimationListener(View view) {
			this.view = view;
			this.data = new AnimationGuard();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
			data.valid(view, animation, this);
		}
	}

}
