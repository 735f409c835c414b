/*
 * A click listener that forwards to onSafeClick and logs any Exception instead of passing it on.
 * onClick is final so subclasses cannot skip the catch.
 */
package com.session.core.utils;

import android.view.View;

import com.garraria.Logger;

public abstract class OnSafeClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View v) {
        try{
            onSafeClick(v);
        }catch (Exception e){
            Logger.send(e);
        }
    }

    public abstract void onSafeClick(View v);
}
