/*
 * Builds the system UI visibility listener used by SystemUiHelper: when all bars become visible
 * (0) it shows the provider's MediaController, when the value is exactly 2 (hidden navigation) it
 * hides it, and every event is logged.
 */
package com.garraria;

import android.annotation.SuppressLint;
import android.view.View;

@SuppressLint("NewApi")
public class SystemUiListeners
{
    public static View.OnSystemUiVisibilityChangeListener getSU(final SystemUiHelper.MediaControllerProvider iMediaControllerGetter){

        return new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility)
            {
                ThreadTransanction.AppLog.log("onSystemUiVisibilityChange " + visibility);
                if(visibility == 0)
                {
                    // Get() is called twice here, so the provider should return the same
                    // controller both times.
                    if(iMediaControllerGetter!= null && iMediaControllerGetter.Get() != null){
                        iMediaControllerGetter.Get().show();
                    }
                }

                // Only the bare hide-navigation value matches; combined flags, such as with
                // fullscreen, do nothing.
                if (visibility == 2)
                {
                    if(iMediaControllerGetter!= null && iMediaControllerGetter.Get() != null){
                        iMediaControllerGetter.Get().hide();
                    }
                }
            }
        };
    }
}
