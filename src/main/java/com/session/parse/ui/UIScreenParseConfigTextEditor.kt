/*
 * A full-screen editor for one config entry that loads the ParseObject's "value" string into a
 * multi-line field. On OK it writes the edited text back and saves it through the Parse SDK. The
 * screen can only be built through Create, which falls back to an error view if construction
 * throws. A successful save navigates back and shows a toast, and the progress indicator is hidden
 * after every save attempt, whether it succeeded or failed.
 */
package com.session.parse.ui

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import com.parse.ParseObject
import com.session.core.AppConst
import com.session.core.Events
import com.session.core.extensions.click
import com.session.core.extensions.getStr
import com.session.core.extensions.hideProgress
import com.session.core.extensions.showProgress
import com.session.core.sendEvent
import com.session.core.ui.UIEditor
import com.session.core.ui.UIScreenError
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.UIButtonMigration
import com.session.parse.api.DataParseConfig
import com.garraria.Logger
import com.garraria.RealSizes
import com.garraria.ShortcutBaseT
import com.garraria.shorts.LPR

class UIScreenParseConfigTextEditor private constructor(context: Context, val data: DataParseConfig) : BaseScreen(context) {
    companion object {
        fun Create(context: Context, data: DataParseConfig): View {
            // Any exception thrown while building the screen is logged and replaced by a
            // UIScreenError, so callers always receive a View.
            return try { UIScreenParseConfigTextEditor(context, data) } catch (e: Exception) { Logger.send(e); UIScreenError(context) }
        }
    }

    private val editText: UIEditor;
    private val button: UIButtonMigration

    init {
        editText = UIEditor(context).apply {
            gravity = Gravity.LEFT or Gravity.TOP
            setText(data.parseObject.getString("value"))
            setupAccentColors();
            setPadding(RealSizes.d16, RealSizes.d16, RealSizes.d16, RealSizes.d16)
            isSingleLine = false
            setBackgroundColor(Color.WHITE)
            setTextColor(Color.BLACK)
        };
        button = UIButtonMigration(context).apply {
            text = getStr("ok").toUpperCase()
            click {
                showProgress()
                // The object is fetched only if its data is not yet available. The editor text is
                // read inside the callback, so edits made during the fetch are still saved.
                data.parseObject.fetchIfNeededInBackground<ParseObject> { parseObject, _ ->
                    parseObject.put("value", editText.text.toString());
                    parseObject.saveInBackground { e ->
                        if (e == null) {
                            Events.requestBack.sendEvent()
                            ShortcutBaseT.show(" saved")
                        }
                        hideProgress()
                    }
                }
            }
        }

        // The bottom margin equals the button height, so the editor ends where the bottom-anchored
        // button begins.
        addView(editText, LPR.create().marginBottom(AppConst.HeightButton).get())
        addView(button, LPR.create(AppConst.HeightButton).bottom().get())
    }

    override fun getTitle(): CharSequence = "Конфиг " + data.parseObject.getString("key")

    override fun getIcons(): ArrayList<DataShellIcon>? = null

    override fun handle(code: Int, o: Any?) {

    }
}
