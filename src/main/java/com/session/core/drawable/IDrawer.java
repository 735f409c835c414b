/*
 * Base for objects that paint into given bounds; needInvalidate defaults to false.
 */
package com.session.core.drawable;

import android.graphics.Canvas;
import android.graphics.Rect;

public abstract class IDrawer {

    public IDrawer() {
    }

    public abstract void draw(Rect bounds, Canvas c);

    public boolean needInvalidate() {
        return false;
    }
}
