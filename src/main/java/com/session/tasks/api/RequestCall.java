/*
 * Fetches the call data for one event. sendSync casts args[0] to the event id, builds ApiUrls.Call
 * from it and loads DataResultCall with a GET, passing Core's token. isSuccess accepts either 200
 * or 409 in the loaded code_raw.
 */
package com.session.tasks.api;

import com.session.core.Core;
import com.session.core.api.RequestUtil;
import com.session.tasks.data.DataResultCall;
import com.garraria.updater.EMethod;
import com.garraria.updater.Request;

public class RequestCall  extends Request<DataResultCall> {

	public RequestCall() {
		super(DataResultCall.class, "Call");
	}

	@Override
	protected DataResultCall sendSync(Object... args) throws InterruptedException {
		String url = ApiUrls.Call((Integer) args[0]);
		return RequestUtil.Load(getClass().getSimpleName(), DataResultCall.class, url, EMethod.Get, null, true, null, null, Core.INSTANCE.getToken().get(), true);
	}
	
	@Override
	protected boolean isSuccess(Response<DataResultCall> result) {
		return result.data.code_raw == 200 || result.data.code_raw == 409;
	}
}
