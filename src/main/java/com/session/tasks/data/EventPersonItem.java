/*
 * Pairs an event with one of its people as list row data drawn by UIItemPersonB.
 */
package com.session.tasks.data;

import com.session.tasks.ui.UIItemPersonB;
import com.garraria.ArgumentHasher;
import com.garraria.updater.ListVisualizer;

@ListVisualizer.RegisteredView(view = UIItemPersonB.class)
public class EventPersonItem {
    public DataResultEvents.DataEvent event;
    public DataResultEvents.DataEventPerson person;

    public EventPersonItem(DataResultEvents.DataEvent event, DataResultEvents.DataEventPerson person) {
        this.event = event;
        this.person = person;
    }

    @Override
    public int hashCode() {
        // Only the class and the person's id feed the hash, so rows for the same person under
        // different events hash alike; person must be non-null.
        return ArgumentHasher.Get(EventPersonItem.class, person.id);
    }
}
