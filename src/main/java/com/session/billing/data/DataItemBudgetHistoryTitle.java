/*
 * Row model for one month heading in the budget history list, drawn by UIItemBudgetHistoryTitle.
 * Its identity comes from the class, year and month, while the items list and the open flag feed
 * the modification key.
 */
package com.session.billing.data;

import com.session.billing.ui.UIItemBudgetHistoryTitle;
import com.garraria.ArgumentHasher;
import com.garraria.updater.DataResultDynamic;
import com.garraria.updater.IListRequest;
import com.garraria.updater.ListVisualizer;

import java.util.ArrayList;
import java.util.Date;

@ListVisualizer.RegisteredView(view = UIItemBudgetHistoryTitle.class)
public class DataItemBudgetHistoryTitle implements IListRequest.IdentifiedItem {

    public Date date;
    public Integer month;
    public Integer year;
    /**
     * Starts true for every new heading.
     */
    public Boolean isOpen = true;
    public ArrayList<DataResultDynamic.DataItemDynamic> items;

    @Override
    public int getId() {
        return ArgumentHasher.Get(getClass(), year, month);
    }

    @Override
    public int getModifyId() {
        return ArgumentHasher.Get(items,isOpen);
    }
}
