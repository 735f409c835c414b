/*
 * Loads the user's uploaded audio list and shows it as a greetings section and a scripts section.
 * The static block registers three ListVisualizer row factories under the Subtype constants. One
 * is an audio row showing name and duration that opens DialogUploadedAudio on click. The other two
 * are add rows that open UIScreenRecordAudio with a fake record-audio event. getList reads the
 * cached items, sorts them by their "script" flag and appends add rows whose subtype selects the
 * matching factory. Registration runs during class initialization, which is complete before any
 * instance can build a list.
 */
package com.session.tasks.api;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.session.core.Events;
import com.session.core.api.RequestDynamic;
import com.session.core.data.DataItemTitle;
import com.session.core.utils.OnDelayedClick;
import com.session.core.utils.PaintsSessia;
import com.session.tasks.TaskDrawableIds;
import com.session.tasks.data.DataResultEvents.DataEvent;
import com.session.tasks.ui.DialogUploadedAudio;
import com.session.tasks.ui.recordaudio.UIScreenRecordAudio;
import com.garraria.CharsStyler;
import com.garraria.EventsUtils;
import com.garraria.RealSizes;
import com.garraria.ScreenUtils;
import com.garraria.shorts.LPR;
import com.garraria.ui.ImageLayout;
import com.garraria.updater.DataResultDynamic.DataItemDynamic;
import com.garraria.updater.DynamicRelativeLayout;
import com.garraria.updater.EMethod;
import com.garraria.updater.IListRequest;
import com.garraria.updater.ListVisualizer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class RequestUserAudioList extends RequestDynamic implements IListRequest {
	/**
	 * These are the keys the static block registers views under. getList sets the two add keys on
	 * its placeholder items, which is how those rows get the plus-icon view.
	 */
	public static final String SubtypeUserAudioListItem = "RequestUserAudioList";
	public static final String SubtypeAddGreeting = "RequestUserAudioListSubtypeAddGreeting";
	public static final String SubtypeAddScript = "RequestUserAudioListSubtypeAddScript";

	public RequestUserAudioList() {
		setArrayName("items", true);
	}
	
	static {
		ListVisualizer.Register(SubtypeUserAudioListItem, new ListVisualizer.ItemFactory<DataItemDynamic>() {
			@Override
			public ListVisualizer.ListItemView<DataItemDynamic> newItem(Context context) {
				return new DynamicRelativeLayout(context) {
					ImageLayout imageLayout;
					// Holds the last item bound by setData, so the click handler can open its
					// dialog. A click before any binding does nothing.
					DataItemDynamic data;
					@Override
					protected void init(Context context) {
						setBackgroundColor(Color.WHITE);
						setOnClickListener(new OnDelayedClick() {
							@Override
							public void onDelayClick() {
								if (data != null)
									DialogUploadedAudio.Show(getContext(), data);
							}
						});
						ImageLayout imageLayout = new ImageLayout(context);
						(this.imageLayout = imageLayout).is_clear_on_detach = false;
						imageLayout.setOpaque(false);
						imageLayout.Set(TaskDrawableIds.ic_spinner_arrow_gray, false);
						addView(imageLayout);
						imageLayout.getLPR().width(RealSizes.d20).height(RealSizes.d20).centerV().right().marginRight(RealSizes.d8).commit();
					}
					@Override
					protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
						// Forces every row to exactly RealSizes.d60 in height whatever the parent
						// asks, while the width spec passes through unchanged.
						super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(RealSizes.d60, MeasureSpec.EXACTLY));
					}
					@Override
					public void setData(DataItemDynamic data) {
						this.data = data;
						SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
						// The duration is formatted as a time of day, so the local offset must not shift it
						formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
						data.getDate("yyyy-MM-dd'T'HH:mm:ssZ", "created_date");
						// A missing duration defaults to 0 and shows as 00:00. Seconds are turned
						// into milliseconds and shown as minutes:seconds, so 125 gives 02:05. The
						// pattern has no hour field, so 3725 also shows 02:05.
						Integer duration = data.getInteger(0, "duration");
						// Shows the name (empty if missing) at size 14 in black, with the duration
						// line below it at size 12 in grey.
						getTextView().setText(CharsStyler.create().append(data.getString("", "name"), 14, Color.BLACK).append("\n").append(ScreenUtils.getStr("recordaudio_duration") + ": " + formatter.format(new Date(duration * 1000)), 12, 0xFF999999).get());
					}
				};
			}
		});
		ListVisualizer.Register(SubtypeAddScript, new ListVisualizer.ItemFactory<DataItemDynamic>() {
			@Override
			public ListVisualizer.ListItemView<DataItemDynamic> newItem(Context context) {
				return new DynamicRelativeLayout(context) {
					ImageLayout image;
					@Override
					protected void init(Context context) {
						setBackgroundColor(Color.WHITE);
						image = new ImageLayout(context);
						image.Set(TaskDrawableIds.ic_plus, false);
						addView(image, LPR.create(RealSizes.d20, RealSizes.d20).centerV().marginLeft(RealSizes.d16).get());
						getTextView().setPadding(RealSizes.d35, 0, 0, RealSizes.d3);
						PaintsSessia.SetAccent(getTextView(), 16);
						getTextView().setText(ScreenUtils.getStr("recordaudio_list_add_script"));
						setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// This script row passes false to createFakeRecordAudioEvent, and
								// the greeting row passes true. The event is handed to
								// UIScreenRecordAudio in the same way as in EventActions.
								DataEvent event = DataEvent.createFakeRecordAudioEvent(false);
								EventsUtils.Event(Events.INSTANCE.getToContentUI(), UIScreenRecordAudio.Create(getContext(), event));
							}
						});
					}
					@Override
					protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
						super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(RealSizes.d60, MeasureSpec.EXACTLY));
					}
					// The row shows fixed text set in init, so bound data is ignored.
					@Override
					public void setData(DataItemDynamic data) {
					}
				};
			}
		});
		ListVisualizer.Register(SubtypeAddGreeting, new ListVisualizer.ItemFactory<DataItemDynamic>() {
			@Override
			public ListVisualizer.ListItemView<DataItemDynamic> newItem(Context context) {
				return new DynamicRelativeLayout(context) {
					ImageLayout image;
					@Override
					protected void init(Context context) {
						setBackgroundColor(Color.WHITE);
						image = new ImageLayout(context);
						image.Set(TaskDrawableIds.ic_plus, false);
						addView(image, LPR.create(RealSizes.d20, RealSizes.d20).centerV().marginLeft(RealSizes.d16).get());
						getTextView().setPadding(RealSizes.d35, 0, 0, RealSizes.d3);
						PaintsSessia.SetAccent(getTextView(), 16);
						getTextView().setText(ScreenUtils.getStr("recordaudio_list_add_greeting"));
						setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								DataEvent event = DataEvent.createFakeRecordAudioEvent(true);
								EventsUtils.Event(Events.INSTANCE.getToContentUI(), UIScreenRecordAudio.Create(getContext(), event));
							}
						});
					}
					@Override
					protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
						super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(RealSizes.d60, MeasureSpec.EXACTLY));
					}
					@Override
					public void setData(DataItemDynamic data) {
					}
				};
			}
		});
	}
	
	@Override
	protected Object getContainer(Object... args) {
		return null;
	}

	@Override
	protected String getUrl(Object... args) {
		return ApiUrls.UserAudioList();
	}

	@Override
	protected EMethod getMethod(Object... args) {
		return EMethod.Get;
	}
	
	@Override
	public Object[] getUpdateArgs(Object... args) {
		// getUrl ignores its args and UserAudioList takes no parameters, so updates pass
		// EmptyArgs.
		return EmptyArgs;
	}

	@Override
	public Object[] getDownUpdateArgs(Object... args) {
		return null;
	}

	@Override
	public boolean hasMore(Object... args) {
		return false;
	}
	

	@Override
	public ArrayList<?> getList(Object... args) {
		ArrayList<Object> items = new ArrayList<Object>();
		
		// Returns an empty list until the request has a cache.
		if (hasCache()) {
			ArrayList<Object> dataItems = createList("id");
			items.add(new DataItemTitle(ScreenUtils.getStr("recordaudio_list_greetings"), 0xFF9266E4));
			// Greetings are items whose "script" flag is false or missing; scripts are those where
			// it is true. The add-greeting row appears only when no greeting exists, while the
			// add-script row is always appended. For example, one greeting and no scripts gives:
			// greetings title, the greeting, scripts title, add-script row.
			boolean has_greetings = false;
			for (Object item : dataItems) {
				DataItemDynamic data = (DataItemDynamic) item;
				if (!data.getBoolean(false, "script")) {
					has_greetings = true;
					items.add(data);
				}
			}
			// Placeholder items that open the recording screen
			if (!has_greetings) {
				// This placeholder item carries only a fixed id and the add-greeting subtype, so
				// it has no audio data.
				DataItemDynamic empty = new DataItemDynamic();
				empty.id = 1353781146;
				empty.subtype = SubtypeAddGreeting;
				items.add(empty);
			}
			items.add(new DataItemTitle(ScreenUtils.getStr("recordaudio_list_scripts"), 0xFF9266E4));
			for (Object item : dataItems) {
				DataItemDynamic data = (DataItemDynamic) item;
				if (data.getBoolean(false, "script"))
					items.add(data);
			}
			DataItemDynamic empty = new DataItemDynamic();
			empty.id = -1027160980;
			empty.subtype = SubtypeAddScript;
			items.add(empty);
		}

		return items;
	}

	@Override
	protected boolean isNeedSave(Object... args) {
		return true;
	}
}
