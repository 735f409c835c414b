/*
 * List item for a text button: the annotation pairs it with UIItemButton, the text fixes the
 * item's id and the click listener feeds its modify id.
 */
package com.session.account.data;

import android.view.View;

import com.session.account.ui.UIItemButton;
import com.garraria.ArgumentHasher;
import com.garraria.updater.IListRequest;
import com.garraria.updater.ListVisualizer;

@ListVisualizer.RegisteredView(view = UIItemButton.class)
public class DataItemButton implements IListRequest.IdentifiedItem {
    public DataItemButton(CharSequence text, View.OnClickListener listener) {
        this.value = text;
        this.listener = listener;
    }

    public View.OnClickListener listener;
    public CharSequence value;

    @Override
    public int getId() {
        // Derived from the class and the text only, so swapping in a new listener leaves the id
        // unchanged and alters just getModifyId.
        return ArgumentHasher.Get(getClass(), value);
    }

    @Override
    public int getModifyId() {
        return ArgumentHasher.Get(listener);
    }

}
