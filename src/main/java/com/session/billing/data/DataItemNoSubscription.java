/*
 * Header row model drawn by UIItemNoSubscription, with a margin that stays 0 unless passed to the
 * constructor.
 */
package com.session.billing.data;

import com.session.billing.ui.UIItemNoSubscription;
import com.garraria.updater.IListRequest;
import com.garraria.updater.ListVisualizer;

@ListVisualizer.RegisteredView(view = UIItemNoSubscription.class)
public class DataItemNoSubscription implements IListRequest.HeaderAware {

    public int margin = 0;

    public DataItemNoSubscription(int margin) {
        this.margin = margin;
    }

    public DataItemNoSubscription() {

    }

    @Override
    public boolean isHeader() {
        return true;
    }

    @Override
    public int hashCode() {
        // A constant, so every instance hashes alike whatever its margin.
        return -1704031013;
    }
}
