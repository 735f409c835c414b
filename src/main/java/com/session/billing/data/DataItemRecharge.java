/*
 * Wraps one dynamic data item as a recharge row for UIItemRecharge, taking its id from the class
 * plus the wrapped item's id and its change key from the whole wrapped item.
 */
package com.session.billing.data;

import com.session.billing.ui.UIItemRecharge;
import com.garraria.ArgumentHasher;
import com.garraria.updater.DataResultDynamic;
import com.garraria.updater.IListRequest;
import com.garraria.updater.ListVisualizer;

@ListVisualizer.RegisteredView(view = UIItemRecharge.class)
public class DataItemRecharge implements IListRequest.IdentifiedItem {

    public DataResultDynamic.DataItemDynamic data;

    public DataItemRecharge(DataResultDynamic.DataItemDynamic data) {
        this.data = data;
    }

    @Override
    public int getId() {
        // data must be non-null here and in toString, since both dereference it.
        return ArgumentHasher.Get(getClass(), data.getId());
    }

    @Override
    public int getModifyId() {
        return ArgumentHasher.Get(data);
    }

    @Override
    public String toString() {
        return data.toString();
    }
}
