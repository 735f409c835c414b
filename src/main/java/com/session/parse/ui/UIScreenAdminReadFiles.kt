/*
 * Shows a file's contents as a read-only list. On a background thread the text is decoded, if
 * possible, as a Base64 serialized object, first plain and then gzipped, falling back to the raw
 * text; it is split into chunks and handed to the list in the completion callback.
 */
package com.session.parse.ui

import android.annotation.SuppressLint
import android.content.Context
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.getUIRecycle
import com.session.core.utils.toFullString
import com.garraria.ThreadHelper
import net.iharder.Base64
import com.garraria.io.IO
import java.io.File

@SuppressLint("ViewConstructor")
class UIScreenAdminReadFiles(
    context: Context,
    val file: File,
) : BaseScreen(context) {
    init {
        ThreadHelper.execute(
            {
                // Either decode failure is caught and yields null, so content that decodes neither
                // way is shown as it is.
                var result = IO.StringFromFile(file)
                (
                    try {
                        Base64.decodeToObject(result, Base64.NO_OPTIONS, null).toFullString()
                    } catch (ignore: Throwable) {
                        null
                    }
                        ?: try {
                            Base64.decodeToObject(result, Base64.GZIP, null).toFullString()
                        } catch (ignore: Throwable) {
                            null
                        }
                )?.let {
                    result = it
                }
                // Splits the text into chunks of at most maxLen characters
                val maxLen = 10000
                val list = ArrayList<Any>()
                var index = 0
                // 25000 characters give chunks of 10000, 10000 and 5000; an empty file gives no
                // rows.
                while (index < result.length) {
                    list.add(FilePathKey(result.substring(index, minOf(index + maxLen, result.length))))
                    index += maxLen
                }
                list
            },
            {
                getUIRecycle()
                    .also {
                        it.setEnabled(false)
                    }.setAdapter(it ?: ArrayList<Any>())
            },
        )
    }
}
