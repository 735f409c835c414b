/*
 * Draws one settings row as an icon beside a switch labelled with the item's title. Flipping the
 * switch writes the new state into the bound item, calls applyChangedData, and then raises
 * ActionChangedItemSetting. The screen's list listener handles that action by running its rules
 * and refreshing.
 */
package com.session.notification_settings.ui

import android.annotation.SuppressLint
import android.content.Context
import androidx.appcompat.widget.SwitchCompat
import com.session.core.drawable.DrawableLine
import com.session.core.extensions.performAction
import com.session.core.extensions.setBackgroundSafe
import com.session.core.ui.ResourceImageView
import com.session.core.utils.PaintsSessia
import com.session.notification_settings.ui.BaseUIScreenNotificationSettings.Companion.ActionChangedItemSetting
import com.garraria.RealSizes
import com.garraria.shorts.LPR
import com.garraria.updater.BaseViewItem

@SuppressLint("ViewConstructor")
class UIItemNotificationSettings(context: Context) : BaseViewItem<DataItemNotificationSettings>(context) {
    private val imageSize = RealSizes.d24
    private val marginLR = RealSizes.d16
    private val marginTB = RealSizes.d12
    private val imageView = ResourceImageView(context)
    private val switchView = SwitchCompat(context).apply {
        PaintsSessia.SetBlack(this, 16)
        // Writes straight into the shared item, so the screen's state maps see the toggle before
        // the action reaches applyRules.
        setOnCheckedChangeListener { _, isChecked ->
            data.isChecked = isChecked
            applyChangedData()
            this@UIItemNotificationSettings.performAction(ActionChangedItemSetting)
        }
    }

    init {
        // The divider line is inset by the side margin on both the left and the right.
        setBackgroundSafe(DrawableLine(marginLR, marginLR, color = (0xFFf2f2f2).toInt()))
        addView(imageView, LPR.create(imageSize, imageSize).marginLeft(marginLR).centerV().get())
        addView(
            switchView,
            LPR.createMW().rightOf(imageView).margins(marginLR, marginTB, marginLR, marginTB).centerV().get()
        )
    }

    /**
     * A full bind sets the icon, the label and the check state.
     */
    override fun setData(data: DataItemNotificationSettings) {
        imageView.setResource(data.iconRes, false)

        switchView.text = data.title
        switchView.isChecked = data.isChecked
    }

    /**
     * Only the check state is updated, and the icon and label stay as setData left them.
     */
    override fun changeData(data: DataItemNotificationSettings) {
        switchView.isChecked = data.isChecked
    }
}
