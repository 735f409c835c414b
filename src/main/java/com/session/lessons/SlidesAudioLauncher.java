/*
 * Opens the audio slides screen after handing it the lesson data and folder id through static
 * setters rather than intent extras.
 */
package com.session.lessons;

import android.content.Context;
import android.content.Intent;

import com.session.lessons.activity.ActivitySlidesAudio;
import com.garraria.updater.DataResultDynamic;

public class SlidesAudioLauncher {
    public static void SlidesAudio(Context context, DataResultDynamic data, Integer folderId) {
        try {
            var screen = new Intent(context, ActivitySlidesAudio.class);
            // Both values are stored statically before startActivity, and the next launch
            // overwrites them.
            ActivitySlidesAudio.setCurrentData(data);
            ActivitySlidesAudio.Companion.setCurrentFolder(folderId);
            context.startActivity(screen);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
