/*
 * List row data drawn by UIItemEmptySchedule; its hash comes from the class alone, so every
 * instance hashes the same whatever hasCounters holds.
 */
package com.session.tasks.data;

import com.session.tasks.ui.UIItemEmptySchedule;
import com.garraria.ArgumentHasher;
import com.garraria.updater.ListVisualizer;

@ListVisualizer.RegisteredView(view = UIItemEmptySchedule.class)
public class CountersItem {
    public boolean hasCounters;

    public CountersItem(boolean hasCounters) {
        this.hasCounters = hasCounters;
    }

    @Override
    public int hashCode() {
        return ArgumentHasher.Get(CountersItem.class);
    }
}
