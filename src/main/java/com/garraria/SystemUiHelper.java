/*
 * Sets system UI visibility flags on a view and installs a listener that shows or hides a
 * MediaController as the system bars appear or go away. Each method swallows any exception, so a
 * failed call leaves the view unchanged without notice.
 */
package com.garraria;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.widget.MediaController;

/** Хелпер управления а-ля medieacontroller в аппаратной кнопке навигации. API 14+ */
public class SystemUiHelper
{
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static void setHideNav(final View root){
        try {
            // The flags are distinct bits, so adding them works like OR: status and navigation
            // bars hidden, with the layout extending under the navigation bar.
            root.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION + View.SYSTEM_UI_FLAG_FULLSCREEN + View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        }
        catch (Exception e){

        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static void setLowProfile(final View root, final boolean value)
    {
        try {
            if(value)
            {
                // Low profile dims the system bars; passing false sets VISIBLE, which clears every
                // flag on the view.
                root.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
            }
            else
            {
                root.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
        catch (Exception e){

        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static void setShowNavHandler(final View root, final MediaControllerProvider iMediaControllerGetter){
        try {
            root.setOnSystemUiVisibilityChangeListener(SystemUiListeners.getSU(iMediaControllerGetter));
        }
        catch (Exception e){

        }
    }


    /**
     * Queried on each visibility event, so it may return a different controller or null each time.
     */
    public interface MediaControllerProvider{
        MediaController Get();
    }
}
