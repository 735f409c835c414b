/*
 * Runs a process-wide event bus on the main thread: handlers sit in one static list, and Event
 * hands an integer event and optional parameter to each of them in binding order. Bind, Unbind,
 * UnbindAll and Event repost themselves to a main-looper Handler when called off the main thread
 * or during a dispatch, so the list is only changed or walked on the main thread and never while a
 * dispatch iterates it. Event ids come from Id, which maps a name's hash code back to the name for
 * logging and history.
 */
package com.garraria;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class EventsUtils {

	static ArrayList<EventHandler> listOfBinders = new ArrayList<>();
	private static Handler handler;
	
	static boolean isNotMainThread() {
		return Looper.getMainLooper() != Looper.myLooper();
	}

	private static Handler weakHandler() {
		// The second null check inside the lock on the "events" literal stops two threads each
		// creating a handler.
		if (handler == null) synchronized ("events") {
			if (handler == null) handler = new Handler(Looper.getMainLooper());
		}
		return handler;
	}

	public interface EventHandler {
		
		void handle(Integer event, Object param);
		
	}

	/** Other names of EventHandler: an implementer of either binds like any EventHandler. */
	public interface REH extends EventHandler {
	}

	public interface IEventHandler extends EventHandler {
	}
	
	/**
	 * True while Event walks listOfBinders; Bind, Unbind, UnbindAll and Event called from inside a
	 * handler are deferred by posting.
	 */
	private static boolean isEventLoop = false;

	/**
	 * Returns true only when the handler is added right away; a deferred call returns false even
	 * if the posted retry adds it later, and an already bound handler also gives false.
	 */
	public static boolean Bind(final EventHandler binder) {
		if (isNotMainThread() || isEventLoop) {
			weakHandler().post(new Runnable() {
				@Override public void run() {
					Bind(binder);
				}
			});
			return false;
		}
		else if (! listOfBinders.contains(binder)) {
			listOfBinders.add(binder);
			return true;
		}
		return false;
	}

	public static void Event(final Integer event) {
		Event(event, null);
	}

	public static void Event(final Integer event, final Object param) {
		if (isNotMainThread() || isEventLoop) {
			weakHandler().post(new Runnable() {
				@Override public void run() {
					Event(event, param);
				}
			});
		}
		else {
			isEventLoop = true;
			HistoryHelper.add(GetName(event));
			String nameOfEvent = GetName(event);
			// A throwing handler is logged with the event name and the remaining handlers still
			// run.
			for (EventHandler binder : listOfBinders) try {
				binder.handle(event, param);
			} catch (Throwable ex) {
				Logger.send("ErrorHandle", ex, nameOfEvent);
			}
			try {
				// Events whose name contains "ERROR" go to the error log, the rest to the normal
				// log.
				if (nameOfEvent.contains("ERROR")) ThreadTransanction.AppLog.error(EVENTS, nameOfEvent);
				else ThreadTransanction.AppLog.log(EVENTS, nameOfEvent);
			} catch (Throwable ex) {
				ex.printStackTrace();
			}
			isEventLoop = false;
		}
	}

	private static final HashMap<Integer, String> mapNames = new HashMap<Integer, String>();
	public static final String EVENTS = "events";

	/**
	 * Unknown ids fall back to their decimal text, e.g. 42 gives "42".
	 */
	public static String GetName(int event) {
		String name = mapNames.get(event);
		if (name != null) return name;
		else return String.valueOf(event);
	}
	/**
	 * The id is the name's String hash code, e.g. Id("A") returns 65; a second name with the same
	 * hash replaces the stored name.
	 */
	public static int Id(String name) {
		int id = name.hashCode();
		mapNames.put(id, name);
		return id;
	}
	public static HashMap<Integer, String> Names() {
		return mapNames;
	}

	public static void Unbind(final EventHandler binder) {
		if (isNotMainThread() || isEventLoop) {
			weakHandler().post(new Runnable() {
				@Override public void run() {
					Unbind(binder);
				}
			});
		}
		else listOfBinders.remove(binder);
	}
	
	public static void UnbindAll(final Context context) {
		if (isNotMainThread() || isEventLoop) {
			weakHandler().post(new Runnable() {
				@Override public void run() {
					UnbindAll(context);
				}
			});
		}
		else {
			// Matches are gathered first and removed afterwards, since removing from listOfBinders
			// inside its own for-each would throw ConcurrentModificationException.
			ArrayList<EventHandler> list = new ArrayList<>();
			for (EventHandler e : listOfBinders) if (e instanceof View) if (((View) e).getContext() == context) list.add(e);
			for (EventHandler e : list) Unbind(e);
		}
	}

	public static abstract class BindedFragmentActivity extends FragmentActivity implements EventHandler {
		
		@Override public abstract void handle(Integer event, Object param);
		
		@Override protected void onCreate(Bundle bundle) {
			Bind(this);
			super.onCreate(bundle);
		}
		
		@Override protected void onDestroy() {
			Unbind(this);
			super.onDestroy();
		}
		
		@Override protected void onSaveInstanceState(Bundle outState) {
			// Puts a fixed entry so the saved bundle always holds at least one key.
			outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
			super.onSaveInstanceState(outState);
		}
		
	}
	
	public static abstract class BindedRelativeLayout extends RelativeLayout implements EventHandler {
		
		public BindedRelativeLayout(Context context, AttributeSet attrs) {
			super(context, attrs);
		}
		
		public BindedRelativeLayout(Context context) {
			super(context);
		}

		@Override public abstract void handle(Integer event, Object param);
		
		/**
		 * Bound only while attached to a window, so it stops receiving events once detached.
		 */
		@Override protected void onAttachedToWindow() {
			Bind(this);
			super.onAttachedToWindow();
		}
		
		@Override protected void onDetachedFromWindow() {
			Unbind(this);
			super.onDetachedFromWindow();
		}
		
	}
	
}
