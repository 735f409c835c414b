/*
 * List row holding one text drawn by UIItemDescription; its hash is the text's own hash, so text
 * must be non-null whenever the item is hashed.
 */
package com.session.tasks.data;

import com.session.tasks.ui.UIItemDescription;
import com.garraria.updater.ListVisualizer;

@ListVisualizer.RegisteredView(view = UIItemDescription.class)
public class DescriptionItem {
    public String text;

    public DescriptionItem(String text) {
        this.text = text;
    }

    @Override
    public int hashCode() {
        return text.hashCode();
    }
}
