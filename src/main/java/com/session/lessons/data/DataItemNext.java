/*
 * List item carrying one isEnd flag, drawn by the registered UIItemNext view.
 */
package com.session.lessons.data;

import com.session.lessons.ui.lessons.UIItemNext;
import com.garraria.ArgumentHasher;
import com.garraria.updater.IListRequest;
import com.garraria.updater.ListVisualizer;

@ListVisualizer.RegisteredView(view = UIItemNext.class)
public class DataItemNext implements IListRequest.IdentifiedItem {

    public boolean isEnd;

    public DataItemNext(boolean isEnd) {
        this.isEnd = isEnd;
    }

    @Override
    public int getId() {
        // The id depends only on the class, so flipping isEnd shows up only through getModifyId.
        return ArgumentHasher.Get(getClass());
    }

    @Override
    public int getModifyId() {
        return ArgumentHasher.Get(isEnd);
    }
}
