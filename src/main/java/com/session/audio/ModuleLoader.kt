/*
 * Registers the audio module. On load it publishes itself as the IAudioHelper, gives each activity
 * one ComponentActivitySoundMain, and builds player views through UIScreenAudio.Create.
 */
package com.session.audio

import android.content.Context
import android.view.View
import com.session.core.activity.BaseActivity
import com.session.core.components.IComponentActivity
import com.session.core.components.ICoreModuleLoader
import com.session.core.interfaces.IAudioHelper
import com.session.core.interfaces.Param
import com.garraria.modules.Helpers

class ModuleLoader : ICoreModuleLoader(), IAudioHelper {
    override fun onLoad() {
        super.onLoad()
        // Registered under the fully qualified interface name as its key.
        Helpers.register(IAudioHelper::class.java.name, this)
    }

    override fun getName() = "Audio"

    override fun searchComponentActivity(context: BaseActivity): List<IComponentActivity> {
        return listOf<IComponentActivity>(ComponentActivitySoundMain(context))
    }

    override fun createPlayer(context: Context, param: Param): View {
        return UIScreenAudio.Create(context, param)
    }
}
