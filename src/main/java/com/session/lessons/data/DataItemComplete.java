/*
 * List item with no fields: its id depends only on the class, and its modify id is a constant 0.
 */
package com.session.lessons.data;

import com.garraria.ArgumentHasher;
import com.garraria.updater.IListRequest;

public class DataItemComplete implements IListRequest.IdentifiedItem {
    @Override
    public int getId() {
        return ArgumentHasher.Get(getClass());
    }

    @Override
    public int getModifyId() {
        return 0;
    }
}
