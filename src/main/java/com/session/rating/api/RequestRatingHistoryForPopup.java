/*
 * Describes a GET of the rating_history endpoint without type, offset or limit in the URL, reading
 * the response array named "items", with no container and saving enabled.
 */
package com.session.rating.api;

import com.session.core.CoreConst;
import com.session.core.api.RequestDynamic;
import com.garraria.updater.EMethod;

public class RequestRatingHistoryForPopup extends RequestDynamic {

    public RequestRatingHistoryForPopup() {
	super();
	setArrayName("items", true);
    }

    @Override
    protected EMethod getMethod(Object... args) {
	return EMethod.Get;
    }

    @Override
    protected String getUrl(Object... args) {
	return CoreConst.Domain() + "users/rating_history?version=v2";
    }

    @Override
    protected Object getContainer(Object... args) {
	return null;
    }

    @Override
    protected boolean isNeedSave(Object... args) {
	return true;
    }
}
