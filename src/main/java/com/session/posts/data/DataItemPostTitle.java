/*
 * List item for a post's title row, drawn by the registered title view, reporting the post's
 * modify id as its change marker.
 */
package com.session.posts.data;

import com.session.core.data.DataPost;
import com.session.posts.ui.UIItemPostTitle;
import com.garraria.ArgumentHasher;
import com.garraria.updater.IListRequest;
import com.garraria.updater.ListVisualizer;

@ListVisualizer.RegisteredView(view = UIItemPostTitle.class)
public class DataItemPostTitle implements IListRequest.IdentifiedItem {
    public DataPost post;

    public DataItemPostTitle(DataPost post) {
        this.post = post;
    }

    @Override
    public int getId() {
        // Only the class is hashed, so every title item gets the same id whichever post it holds;
        // two in one list would share it.
        return ArgumentHasher.Get(this.getClass());
    }

    @Override
    public int getModifyId() {
        return post.getModifyId();
    }
}
