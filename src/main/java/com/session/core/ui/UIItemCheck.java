/*
 * A list row showing a label and a checkbox, bound to a DataItemCheck. Tapping the row checks it
 * exclusively when the item carries a group in allChecks, refreshing the enclosing recycler.
 * Otherwise the tap toggles the item's value and rebinds this row.
 */
package com.session.core.ui;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.session.core.data.DataItemCheck;
import com.session.core.ui.shell.IKeyboardCloserExcludeView;
import com.session.core.utils.PaintsSessia;
import com.garraria.RealSizes;
import com.garraria.recycle.UIArrayRecycle;
import com.garraria.shorts.LPR;
import com.garraria.updater.ListVisualizer;

public class UIItemCheck extends RelativeLayout implements ListVisualizer.ListItemView<DataItemCheck>, ListVisualizer.ItemView<DataItemCheck>, IKeyboardCloserExcludeView {
    TextView text;
    UICheckBox checkBox;
    DataItemCheck data;
    public UIItemCheck(Context context) {
        super(context);
        setBackgroundColor(0xffffffff);

        text = new TextView(context);
        PaintsSessia.SetBlack(text, 14);
        text.setPadding(RealSizes.d16, RealSizes.d14, RealSizes.d45, RealSizes.d14);
        addView(text, LPR.createMW().centerV().get());

        setOnClickListener(view -> {
            // In group mode every item is cleared before this one is set, so exactly one stays
            // checked.
            if(data.allChecks != null) {
                for(DataItemCheck dataItemCheck : data.allChecks)
                    dataItemCheck.value = false;
                data.value = true;
                UIArrayRecycle.Search(this).refresh();
            } else {
                // Toggles the value and rebinds at position -1.
                data.value = !data.value;
                setData(-1, data);
            }
        });
        checkBox = new UICheckBox(context);
        addView(checkBox, LPR.create(RealSizes.d20, RealSizes.d20).marginRight(RealSizes.d16).centerV().right().get());

        setMinimumHeight(RealSizes.d50);
    }

    @Override
    public void actualizeData(DataItemCheck data) {
        // Stores the item without updating the label or checkbox.
        this.data = data;
    }

    @Override
    public void changeData(DataItemCheck data) {
        setData(-1, data);
    }

    @Override
    public boolean isExcluded() {
        return true;
    }

    @Override
    public void setData(int pos, DataItemCheck data) {
        this.data = data;
        if(this.data.name != null)
            text.setText(data.name);
        else
            text.setText("");
        // The second argument is true only for position -1, used by clicks and changeData.
        checkBox.setChecked(this.data.value, pos == -1);
    }
}
