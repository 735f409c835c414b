/*
 * List item holding a title and a number, drawn by the registered UIItemTitle view.
 */
package com.session.lessons.data;

import com.session.lessons.ui.lessons.UIItemTitle;
import com.garraria.ArgumentHasher;
import com.garraria.updater.IListRequest;
import com.garraria.updater.ListVisualizer;

@ListVisualizer.RegisteredView(view = UIItemTitle.class)
public class DataItemTitle implements IListRequest.IdentifiedItem {
    public String title;
    public Integer number;

    public DataItemTitle(String title, Integer number) {
        this.title = title;
        this.number = number;
    }

    @Override
    public int getId() {
        // The id depends only on the class, so a change to title or number shows up only through
        // getModifyId, which hashes both.
        return ArgumentHasher.Get(getClass());
    }

    @Override
    public int getModifyId() {
        return ArgumentHasher.Get(title, number);
    }
}
