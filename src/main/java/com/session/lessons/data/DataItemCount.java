/*
 * List item holding a current position, a total count and an end date, drawn by the registered
 * UIItemCount view.
 */
package com.session.lessons.data;

import com.session.lessons.ui.lessons.UIItemCount;
import com.garraria.ArgumentHasher;
import com.garraria.updater.IListRequest;
import com.garraria.updater.ListVisualizer;

import java.util.Date;

@ListVisualizer.RegisteredView(view = UIItemCount.class)
public class DataItemCount implements IListRequest.IdentifiedItem {
    public int current;
    public int count;

    public Date endDate;

    public DataItemCount(int current, int count, Date endDate) {
        this.current = current;
        this.count = count;
        this.endDate = endDate;
    }

    @Override
    public int getId() {
        // The id depends only on the class, so every count item shares one identity, and changes
        // to current, count or endDate show up only through getModifyId.
        return ArgumentHasher.Get(getClass());
    }

    @Override
    public int getModifyId() {
        return ArgumentHasher.Get(current, count, endDate);
    }
}
