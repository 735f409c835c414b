/*
 * Holds the birth date edited through UIItemBirthDate; the id comes from the class alone, so every
 * instance shares one id, and only the date changes the modify id.
 */
package com.session.account.data.edit;

import com.garraria.ArgumentHasher;
import com.garraria.updater.IListRequest;
import com.garraria.updater.ListVisualizer;

import java.util.Date;

@ListVisualizer.RegisteredView(view = UIItemBirthDate.class)
public class DataItemBirthDate implements IListRequest.IdentifiedItem {

    /**
     * May be null; the view then shows a select-date prompt in gray.
     */
    public Date date;

    public DataItemBirthDate(Date date) {
        this.date = date;
    }

    @Override
    public int getId() {
        return ArgumentHasher.Get(getClass());
    }

    @Override
    public int getModifyId() {
        return ArgumentHasher.Get(date);
    }

}
