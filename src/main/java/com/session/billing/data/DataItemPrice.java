/*
 * Row model for one price entry, drawn by UIItemPrice. Its identity comes from the class and icon,
 * so two entries with the same icon share an id, while price and name form the change key.
 */
package com.session.billing.data;

import com.session.billing.ui.UIItemPrice;
import com.garraria.ArgumentHasher;
import com.garraria.ScreenUtils;
import com.garraria.updater.IListRequest;
import com.garraria.updater.ListVisualizer;

@ListVisualizer.RegisteredView(view = UIItemPrice.class)
public class DataItemPrice implements IListRequest.IdentifiedItem {

    public Integer price;
    public Integer icon;
    public String name;

    public DataItemPrice(Integer price,Integer icon, String name) {
        this.price = price;
        this.icon = icon;
        this.name = name;
    }

    @Override
    public int getId() {
        return ArgumentHasher.Get(getClass(), icon);
    }

    @Override
    public int getModifyId() {
        return ArgumentHasher.Get(price, name);
    }

    @Override
    public String toString() {
        // name goes through ScreenUtils.getStr and the price is appended with no separator, e.g.
        // price 5 gives the looked-up text followed directly by 5.
        return ScreenUtils.getStr(name) + price;
    }
}
