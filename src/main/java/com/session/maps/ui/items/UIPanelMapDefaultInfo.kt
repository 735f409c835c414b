/*
 * Panel that runs the inherited setupDefaults at construction and leaves setupData empty, filling
 * in no data itself.
 */
package com.session.maps.ui.items

import android.annotation.SuppressLint
import android.content.Context

@SuppressLint("ResourceType", "ClickableViewAccessibility")
class UIPanelMapDefaultInfo(context: Context): IUIPanelInfo(context = context){
    init {
        setupDefaults()
    }

    override fun setupData() {

    }
}
