/*
 * List item model for one answer option, drawn by the registered UIItemAnswer view. getId ties the
 * item to its class and answer id, while getModifyId changes whenever the letter, text or checked
 * state changes.
 */
package com.session.lessons.data;

import com.session.lessons.ui.lessons.UIItemAnswer;
import com.garraria.ArgumentHasher;
import com.garraria.updater.IListRequest;
import com.garraria.updater.ListVisualizer;

@ListVisualizer.RegisteredView(view = UIItemAnswer.class)
public class DataItemAnswer implements IListRequest.IdentifiedItem {
    public Integer id;
    public char character;
    public String text;
    public boolean isChecked = false;

    public DataItemAnswer(Integer id, char character, String text, boolean isChecked) {
        this.id = id;
        this.character = character;
        this.text = text;
        this.isChecked = isChecked;
    }

    @Override
    public int getId() {
        return ArgumentHasher.Get(getClass(), id);
    }

    @Override
    public int getModifyId() {
        // id is left out here because getId already accounts for it.
        return ArgumentHasher.Get(character, text, isChecked);
    }
}
