/*
 * Profile header data read out of a dynamic result: the photo, a combined display name, the
 * status, the status icon and the rating. UIItemTitleImage renders it; the id is fixed by the
 * class, and all five fields feed the modify id.
 */
package com.session.account.data.edit;

import com.session.core.utils.FioHelper;
import com.garraria.ArgumentHasher;
import com.garraria.updater.DataResultDynamic;
import com.garraria.updater.IListRequest;
import com.garraria.updater.ListVisualizer;

@ListVisualizer.RegisteredView(view = UIItemTitleImage.class)
public class DataItemTitleImage implements IListRequest.IdentifiedItem {
    public String photo;
    public String name;

    public String status_icon;

    public String status;

    public Integer rating;

    public DataItemTitleImage(DataResultDynamic result) {
        this.photo = result.getString(null, "photo");
        this.name = getName(result);
        this.status_icon = result.getString(null, "status_icon");
        this.status = result.getString(null, "status");
        this.rating = result.getInteger(null, "rating");
    }

    /**
     * Builds the display name by passing the name and surname entries to FioHelper; being static,
     * it needs no instance and can run inside the constructor.
     */
    public static String getName(DataResultDynamic result) {
        return FioHelper.INSTANCE.getFio(result.getString(null, "name"), result.getString(null, "surname"));
    }

    @Override
    public int getId() {
        return ArgumentHasher.Get(getClass());
    }

    @Override
    public int getModifyId() {
        return ArgumentHasher.Get(photo, name, rating, status, status_icon);
    }

}
