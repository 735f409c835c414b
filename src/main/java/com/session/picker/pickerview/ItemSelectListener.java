package com.session.picker.pickerview;

/**
 * Told the position of the item that a LoopView settles on.
 */
public interface ItemSelectListener {
    void onItemSelect(int item);
}
