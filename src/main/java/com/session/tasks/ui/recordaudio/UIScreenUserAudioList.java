/*
 * Shows the user's saved audio recordings in a UISessionRequestRecycle fed by the user audio list
 * request. The list is reloaded each time the screen is attached, and again whenever handle
 * receives a successful delete event. The shared Player is released on detach. The screen reports
 * /recorder/list as its in-app URL and allows navigation to it.
 */
package com.session.tasks.ui.recordaudio;

import android.content.Context;
import android.view.View;

import com.session.core.ui.UIScreenError;
import com.session.core.ui.UISessionRequestRecycle;
import com.session.core.ui.shell.DataShellIcon;
import com.session.core.ui.shell.nav.BaseScreen;
import com.session.core.ui.shell.nav.IScreenGetUrl;
import com.session.core.utils.Player;
import com.session.tasks.api.RequestDeleteUserAudio;
import com.session.tasks.api.TasksApi;
import com.garraria.Logger;
import com.garraria.ScreenUtils;
import com.garraria.shorts.LPR;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UIScreenUserAudioList extends BaseScreen implements IScreenGetUrl
{
    UISessionRequestRecycle listView;

    /**
     * Construction failures are logged and replaced by an error screen.
     */
    public static View Create(Context ctx)
    {
        try
        {
            return new UIScreenUserAudioList(ctx);
        }
        catch(Exception ex)
        {
            Logger.send(ex);
            return new UIScreenError(ctx);
        }
    }

    private UIScreenUserAudioList(Context context)
    {
        super(context);
        setBackgroundColor(0xFFF5FAFF);
        listView = new UISessionRequestRecycle(context);
        listView.setData(TasksApi.INSTANCE.getUserAudioList());
        addView(listView, LPR.create().get());
    }

    @Override
    public CharSequence getTitle()
    {
        return ScreenUtils.getStr("recordaudio_list_title");
    }

    @Override
    public void handle(@NotNull Integer integer, Object o)
    {
        // Any other event id leaves the list unchanged.
        if(RequestDeleteUserAudio.INSTANCE.hasOKEvent(integer))
            listView.requestUpdate();
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        listView.requestUpdate();
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // Stops any playback started from the list once the screen leaves the window.
        Player.Release();
    }

    @NotNull
    @Override
    public String getInAppUrl()
    {
        return "/recorder/list";
    }

    @Nullable
    @Override
    public String getInAppContent()
    {
        return null;
    }

    @Nullable
    @Override
    public String getInAppName()
    {
        return null;
    }

    @Override
    public boolean canNavigateToInAppUrl() {
        return true;
    }

    @Nullable
    @Override
    public ArrayList<DataShellIcon> getIcons() {
        return null;
    }
}
