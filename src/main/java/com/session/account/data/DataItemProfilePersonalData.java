/*
 * Title and text pair shown as one list row by UIItemDataProfilePersonalData; the title fixes the
 * row's id, while the text alone feeds the modify id.
 */
package com.session.account.data;

import com.session.account.ui.UIItemDataProfilePersonalData;
import com.garraria.ArgumentHasher;
import com.garraria.updater.IListRequest;
import com.garraria.updater.ListVisualizer;

@ListVisualizer.RegisteredView(view = UIItemDataProfilePersonalData.class)
public class DataItemProfilePersonalData implements IListRequest.IdentifiedItem {
    public DataItemProfilePersonalData(CharSequence title, CharSequence value) {
        // The second constructor argument, value, is stored in text, and the first argument goes
        // into title.
        this.text = value;
        this.title = title;
    }

    public CharSequence text;
    public CharSequence title;

    @Override
    public int getId() {
        return ArgumentHasher.Get(getClass(), title);
    }

    @Override
    public int getModifyId() {
        return ArgumentHasher.Get(text);
    }

}
