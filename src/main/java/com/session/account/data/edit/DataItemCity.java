/*
 * City entry for UIItemProfileCity holding a name and a numeric id; the id comes from the class
 * only, while both fields feed the modify id.
 */
package com.session.account.data.edit;

import com.garraria.ArgumentHasher;
import com.garraria.updater.IListRequest;
import com.garraria.updater.ListVisualizer;

@ListVisualizer.RegisteredView(view = UIItemProfileCity.class)
public class DataItemCity implements IListRequest.IdentifiedItem {
    public DataItemCity(String text, Integer id) {
        this.name = text;
        this.id = id;
    }

    public String name;
    /**
     * Distinct from getId(), which is built from the class and never returns this field.
     */
    public Integer id;

    @Override
    public int getId() {
        return ArgumentHasher.Get(getClass());
    }

    @Override
    public int getModifyId() {
        return ArgumentHasher.Get(name, id);
    }

}
