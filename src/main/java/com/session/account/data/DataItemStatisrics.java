/*
 * Label and value pair for a statistics row rendered by UIItemStatistics; the label text gives the
 * id and the value gives the modify id, so changing a value keeps the row's id.
 */
package com.session.account.data;

import com.session.account.ui.UIItemStatistics;
import com.garraria.ArgumentHasher;
import com.garraria.updater.IListRequest;
import com.garraria.updater.ListVisualizer;

@ListVisualizer.RegisteredView(view = UIItemStatistics.class)
public class DataItemStatisrics implements IListRequest.IdentifiedItem {
    public DataItemStatisrics(CharSequence text, CharSequence value) {
        this.text = text;
        this.value = value;
    }

    public CharSequence value;
    public CharSequence text;

    @Override
    public int getId() {
        return ArgumentHasher.Get(getClass(), text);
    }

    @Override
    public int getModifyId() {
        return ArgumentHasher.Get(value);
    }
}
