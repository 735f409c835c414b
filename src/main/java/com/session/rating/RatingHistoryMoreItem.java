/*
 * List item for the rating history list, drawn by the registered more view, linked to one rating
 * type.
 */
package com.session.rating;

import com.session.rating.ui.UIItemRatingHistoryMore;
import com.garraria.ArgumentHasher;
import com.garraria.updater.ListVisualizer;

@ListVisualizer.RegisteredView(view = UIItemRatingHistoryMore.class)
public class RatingHistoryMoreItem {
    public DataResultRatingTypes.DataRatingType type;
    public RatingHistoryMoreItem(DataResultRatingTypes.DataRatingType type) {
        this.type = type;
    }

    @Override
    public int hashCode() {
        // Hashes this class with the type's list id; calling type.getId() also gives an id-less
        // type one from the shared counter.
        return ArgumentHasher.Get(RatingHistoryMoreItem.class, type.getId());
    }
}
