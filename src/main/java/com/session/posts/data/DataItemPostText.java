/*
 * List item holding one block of post text at a given position, drawn by the registered text view.
 */
package com.session.posts.data;

import com.session.posts.ui.UIItemPostText;
import com.garraria.ArgumentHasher;
import com.garraria.updater.IListRequest;
import com.garraria.updater.ListVisualizer;

@ListVisualizer.RegisteredView(view = UIItemPostText.class)
public class DataItemPostText implements IListRequest.IdentifiedItem {

    public int index;
    public CharSequence postText;

    public DataItemPostText(int index, CharSequence postText) {
        this.postText = postText;
        this.index = index;
    }

    @Override
    public int getId() {
        // Identity depends only on index, so a block at the same position keeps its id when its
        // text changes.
        return ArgumentHasher.Get(getClass(), index);
    }

    @Override
    public int getModifyId() {
        // The text itself is hashed, so an edited block at the same index is seen as changed.
        return ArgumentHasher.Get(postText);
    }
}
