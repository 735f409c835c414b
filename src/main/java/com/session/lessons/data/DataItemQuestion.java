/*
 * List item holding a question's text, drawn by the registered UIItemQuestion view.
 */
package com.session.lessons.data;

import com.session.lessons.ui.lessons.UIItemQuestion;
import com.garraria.ArgumentHasher;
import com.garraria.updater.IListRequest;
import com.garraria.updater.ListVisualizer;

@ListVisualizer.RegisteredView(view = UIItemQuestion.class)
public class DataItemQuestion implements IListRequest.IdentifiedItem {
    public String text;

    public DataItemQuestion(String text) {
        this.text = text;
    }

    @Override
    public int getId() {
        // The id depends only on the class, so every question item shares one identity, and new
        // text shows up only through getModifyId.
        return ArgumentHasher.Get(getClass());
    }

    @Override
    public int getModifyId() {
        return ArgumentHasher.Get(text);
    }
}
