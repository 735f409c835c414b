/*
 * Single boolean gender choice shown by UIItemGender; the modify id follows the flag.
 */
package com.session.account.data.edit;

import com.garraria.ArgumentHasher;
import com.garraria.updater.IListRequest;
import com.garraria.updater.ListVisualizer;

@ListVisualizer.RegisteredView(view = UIItemGender.class)
public class DataItemGender implements IListRequest.IdentifiedItem {
    public DataItemGender(boolean value) {
        this.value = value;
    }

    public boolean value;

    @Override
    public int getId() {
        // Built from a fixed string rather than getClass(), so it is the same for every instance.
        return ArgumentHasher.Get("DataItemGender");
    }

    @Override
    public int getModifyId() {
        return ArgumentHasher.Get(value);
    }

}
