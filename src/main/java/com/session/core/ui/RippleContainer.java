/*
 * Relative layout that installs its own Drawer as a background painter, starts with its ripple
 * switched off and a low-alpha highlight colour, and exposes the Drawer and its ripple controller
 * to subclasses and callers.
 */
package com.session.core.ui;

import android.content.Context;

import com.garraria.painter.Drawer;
import com.garraria.painter.ParentRelativeLayout;
import com.garraria.painter.Ripple;

public class RippleContainer extends ParentRelativeLayout {
    protected Drawer vd;
    public RippleContainer(Context context) {
        super(context);
        addDrawer(vd = new Drawer(this));
        vd.getRipple().setActive(false);
        vd.setHighlightColor(0x129847ED);
    }
    public Ripple.RippleController getRipple() {
        return vd.getRipple();
    }

    /**
     * Both sizes come from the last measure pass.
     */
    @Override
    public int FixHeight() {
        return getMeasuredHeight();
    }
    @Override
    public int FixWidth() {
        return getMeasuredWidth();
    }

    public Drawer getBackgroundDrawer() {
        return vd;
    }

    public void setWhiteHighlight(){
        vd.setHighlightColor(0x15FFFFFF);
    }
}
