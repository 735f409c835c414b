/*
 * List item wrapping a post for the button panel view named in the annotation; its identity comes
 * from the class and post id, and its change marker is the post's own modify id.
 */
package com.session.posts.data;

import com.session.core.data.DataPost;
import com.session.posts.ui.UIPanelPostButtons;
import com.garraria.ArgumentHasher;
import com.garraria.updater.IListRequest;
import com.garraria.updater.ListVisualizer;

@ListVisualizer.RegisteredView(view = UIPanelPostButtons.class)
public class DataItemPostButtons implements IListRequest.IdentifiedItem {

    public DataPost post;

    public DataItemPostButtons(DataPost post) {
        this.post = post;
    }

    @Override
    public int getId() {
        // Hashing the class together with post.id keeps this id apart from other item types built
        // from the same post; post must not be null.
        return ArgumentHasher.Get(this.getClass(), post.id);
    }

    @Override
    public int getModifyId() {
        return post.getModifyId();
    }
}
