/*
 * A screen listing a contact's task history. It feeds a request list with RequestEventsByContact
 * and the contact id, and takes its title from ScreenUtils.getStr. It reports an in-app URL built
 * from that id. Construction goes through Create, which returns an error screen instead if
 * building fails.
 */
package com.session.tasks.ui;

import android.content.Context;
import android.view.View;

import com.session.core.ui.UIScreenError;
import com.session.core.ui.UISessionRequestRecycle;
import com.session.core.ui.shell.DataShellIcon;
import com.session.core.ui.shell.nav.BaseScreen;
import com.session.core.ui.shell.nav.IScreenGetUrl;
import com.session.tasks.api.RequestEventsByContact;
import com.garraria.Logger;
import com.garraria.ScreenUtils;
import com.garraria.shorts.LPR;

import java.util.ArrayList;

public class UIScreenProfileTasksHistory extends BaseScreen implements IScreenGetUrl {
    UISessionRequestRecycle listView;
    Integer contact_id;

    /**
     * Any exception thrown while constructing is logged, and a UIScreenError is returned in its
     * place, so a View comes back instead of the exception.
     */
    public static View Create(Context context, Integer contact_id) {
        try {
            return new UIScreenProfileTasksHistory(context, contact_id);
        } catch (Exception e) {
            Logger.send(e);
        }
        return new UIScreenError(context);
    }

    private UIScreenProfileTasksHistory(Context context, Integer contact_id) {
        super(context);
        setBackgroundColor(0xFFFFFFFF);
        listView = new UISessionRequestRecycle(context);
        this.contact_id = contact_id;
        listView.setData(RequestEventsByContact.INSTANCE, contact_id);
        addView(listView, LPR.create().get());
    }

    @Override
    public void handle(Integer messageId, Object message) {
    }

    @Override
    public ArrayList<DataShellIcon> getIcons() {
        return null;
    }

    @Override
    public String getInAppContent() {
        return null;
    }

    @Override
    public String getInAppName() {
        return null;
    }

    @Override
    public CharSequence getTitle() {
        return ScreenUtils.getStr("profile_history_tasks");
    }

    @Override
    public boolean canNavigateToInAppUrl() {
        return true;
    }

    @Override
    public String getInAppUrl() {
        // For a contact_id of 42 this gives /profile/contact/42/history. A null id becomes the
        // text null in the path.
        return "/profile/contact/" + contact_id + "/history";
    }
}
