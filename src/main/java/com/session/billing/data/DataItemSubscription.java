/*
 * Wraps a whole dynamic result as the subscription row drawn by UIItemSubscription.
 */
package com.session.billing.data;

import com.session.billing.ui.UIItemSubscription;
import com.garraria.ArgumentHasher;
import com.garraria.updater.DataResultDynamic;
import com.garraria.updater.IListRequest;
import com.garraria.updater.ListVisualizer;

@ListVisualizer.RegisteredView(view = UIItemSubscription.class)
public class DataItemSubscription implements IListRequest.IdentifiedItem {

    public DataResultDynamic data;

    public DataItemSubscription(DataResultDynamic data) {
        this.data = data;
    }

    @Override
    public int getId() {
        // Depends on the class alone, so every instance gets the same id and only data, through
        // getModifyId, differs between them.
        return ArgumentHasher.Get(getClass());
    }

    @Override
    public int getModifyId() {
        return ArgumentHasher.Get(data);
    }
}
