/*
 * Moves a finished recording into the "record" store under a timestamp .wav name and, if the
 * upload result gives a web URL, saves a URL-to-filename mapping.
 */
package com.session.tasks

import com.garraria.EventsUtils
import com.garraria.io.IO
import com.garraria.setting.SettingHelper
import com.garraria.updater.DataResultDynamic
import java.io.File

object AudioRecordCacheHelper {
    fun SaveCache(data: DataResultDynamic, file: File) {
        val f = IO.FileFromStoreAndName("record", System.currentTimeMillis().toString() + ".wav")
        f.parentFile.mkdirs()
        file.renameTo(f)
        // With no "file_for_web" value the file is still moved, but the mapping is left unchanged.
        data.getString(null, "responce", "file_for_web")?.let { url ->
            SavedRecords.get()[url] = f.name
            SavedRecords.save()
        }
    }

    val SavedRecords: SettingHelper.Storage<HashMap<String, String>> by lazy {
        SettingHelper.Storage(EventsUtils.Id("RecordAudioHelperSavedRecords_v2"), HashMap<String, String>()).also {
            it.get(10000L)
        }
    }
}
