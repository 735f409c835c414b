/*
 * Forwards seek bar changes made by the user to the shared Player as a seek; changes set from
 * code, and touch start and stop, are ignored.
 */
package com.session.audio

import android.widget.SeekBar
import com.session.core.utils.Player

class SeekListener : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        if (fromUser) {
            Player.seekTo(progress)
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
    }
}
