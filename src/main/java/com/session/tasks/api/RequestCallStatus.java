/*
 * Loads an event's call statuses and turns them into a sectioned list. sendSync fetches the
 * statuses and labels each child active, in queue or complete. It does this by looking up the
 * child's last status id in the RequestStatuses cache, then sets result.complete. getList reads
 * the cached result and emits up to three titled groups in the order active, in queue, complete,
 * keeping server order within each group. With no cache and the static HasPlaceholderStatus flag
 * set, it builds placeholder rows from the event cached in RequestEvent instead.
 */
package com.session.tasks.api;

import com.session.core.Core;
import com.session.core.api.RequestUtil;
import com.session.core.data.DataItemTitle;
import com.session.tasks.data.DataResultCallStatus;
import com.session.tasks.data.DataResultCallStatus.DataCallStatus;
import com.session.tasks.data.DataResultEvents.DataEvent;
import com.session.tasks.data.DataResultStatuses;
import com.garraria.ScreenUtils;
import com.garraria.updater.EMethod;
import com.garraria.updater.IListRequest;
import com.garraria.updater.Request;

import java.util.ArrayList;

public class RequestCallStatus extends Request<DataResultCallStatus> implements IListRequest {

	/**
	 * Checked in getList: placeholder rows appear only while this is true and this request has no
	 * cache.
	 */
	public static boolean HasPlaceholderStatus;
	
	public RequestCallStatus() {
		super(DataResultCallStatus.class, "CallStatus");
	}
	
	@Override
	protected int getCacheType() {
		return 1;
	}
	
	@Override
	protected DataResultCallStatus sendSync(Object... args) throws InterruptedException {
		Integer eventId = (Integer) args[0];

		String url = ApiUrls.CallStatuses(eventId);

		String token = Core.INSTANCE.getToken().get();
		DataResultCallStatus result = RequestUtil.Load(getClass().getSimpleName(), DataResultCallStatus.class, url, EMethod.Get, null, false, null, null, token, false);
		if (result != null) {
			result.event_id = (Integer) get(0, args);
			int count = 0;
			if (result.children != null)
				for (DataCallStatus statusItem : result.children) {
					// The last element of each child's status list is both added to count and used
					// as the lookup id below.
					count += statusItem.status.get(statusItem.status.size() - 1);
					Request requestStatuses = RequestStatuses.INSTANCE;
					// SendInline is called when RequestStatuses has no cache, so that getCacheData
					// below has data to search.
					if (!requestStatuses.hasCache())
						requestStatuses.SendInline();
					String statusName = ((DataResultStatuses) requestStatuses.getCacheData()).getTypeWithId(statusItem.status.get(statusItem.status.size() - 1)).status;
					// Any status name other than "active" or "inqueue" maps to StatusComplete.
					statusItem.activity = statusName.equals("active") ? DataResultCallStatus.StatusActive
							: statusName.equals("inqueue") ? DataResultCallStatus.StatusInQueue
							: DataResultCallStatus.StatusComplete;
				}
			// complete is true only when result.active is false and count is non-zero. For
			// example, last ids 3 and 0 give a count of 3, so complete is true unless active is
			// set. With no children, count stays 0 and complete is false.
			result.complete = result.active || count == 0 ? false : true;
		}
		return result;
	}

	@Override
	public boolean hasMore(Object... args) {
		return false;
	}

	@Override
	public Object[] getUpdateArgs(Object... args) {
		// Returns the caller's args unchanged, so an update reuses the same event id.
		return args;
	}

	@Override
	public Object[] getDownUpdateArgs(Object... args) {
		return null;
	}

	@Override
	public ArrayList<?> getList(Object... args) {
		ArrayList<Object> itemsLocal = new ArrayList<Object>();

		if (hasCache() && ((DataResultCallStatus) getCacheData()).children != null) {

			// Each hasX flag starts true and is cleared at the first matching row. Each section
			// title is therefore added once, and only for groups with at least one row.
			boolean hasActive = true;
			for (DataCallStatus statusItem : ((DataResultCallStatus) getCacheData()).children)
				if (statusItem.activity == DataResultCallStatus.StatusActive) {
					if (hasActive) {
						hasActive = false;
						itemsLocal.add(new DataItemTitle(ScreenUtils.getStr("call_active").toUpperCase()));
					}
					itemsLocal.add(statusItem);
				}

			boolean hasInqueue = true;
			for (DataCallStatus statusItem : ((DataResultCallStatus) getCacheData()).children)
				if (statusItem.activity == DataResultCallStatus.StatusInQueue) {
					if (hasInqueue) {
						hasInqueue = false;
						itemsLocal.add(new DataItemTitle(ScreenUtils.getStr("call_in_queue").toUpperCase()));
					}
					itemsLocal.add(statusItem);

				}

			boolean hasComplete = true;
			for (DataCallStatus statusItem : ((DataResultCallStatus) getCacheData()).children)
				if (statusItem.activity == DataResultCallStatus.StatusComplete) {
					if (hasComplete) {
						hasComplete = false;
						itemsLocal.add(new DataItemTitle(ScreenUtils.getStr("call_complete").toUpperCase()));
					}
					itemsLocal.add(statusItem);
				}

		} else if (HasPlaceholderStatus && !hasCache()) {
			// The event id comes from args[0]. The active title is added only if Placeholder
			// returns non-null, and the in-queue title only if PlaceholderInqueue returns a
			// non-null list. An empty non-null list still adds its title.
			Integer eventId = (Integer) get(0, args);
			DataEvent event = RequestEvent.INSTANCE.getCacheData(eventId);
			if (event != null) {

				DataCallStatus placeholderActive = DataCallStatus.Placeholder(event);
				if (placeholderActive != null) {
					itemsLocal.add(new DataItemTitle(ScreenUtils.getStr("call_active").toUpperCase()));
					itemsLocal.add(placeholderActive);
				}

				ArrayList<DataCallStatus> placeholdersInqueue = DataCallStatus.PlaceholderInqueue(event);
				if (placeholdersInqueue != null) {
					itemsLocal.add(new DataItemTitle(ScreenUtils.getStr("call_in_queue").toUpperCase()));
					itemsLocal.addAll(placeholdersInqueue);
				}

			}
		}

		return itemsLocal;
	}
}
