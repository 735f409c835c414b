package com.session.parse.ui

import android.content.Context
import com.session.parse.api.DataParseConfig

/**
 * The scripts of the iOS app's scriptArray config, edited in UIScreenParseScriptEditorIOS.
 */
class UIScreenParseScriptsIOS(context: Context, config: DataParseConfig) : UIScreenParseScripts(context, config, true)
