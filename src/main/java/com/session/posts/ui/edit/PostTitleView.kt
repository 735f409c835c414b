/*
 * Wraps a black-themed title editor in a relative layout with 16-unit side margins and a 5-unit
 * top margin. The editor uses a 20-size semi-bold black font and wraps onto several lines. The
 * enclosing UIScreenCreatePost is looked up when the view attaches to a window and released on
 * detach.
 */
package com.session.posts.ui.edit

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.widget.RelativeLayout
import com.session.core.extensions.getStr
import com.session.core.ui.UIEditor
import com.session.core.utils.ViewHelper
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.shorts.LPR

@SuppressLint("ResourceType")
class PostTitleView(context: Context) : RelativeLayout(context) {
    val editPostTitle = UIEditor(context)
    private var parentScreen: UIScreenCreatePost? = null
    
    init {
        editPostTitle.apply {
            setHintText(getStr("ui_posts_post_title_hint"))
            setupTheme(UIEditor.Theme.BLACK)
            // false lets a long title wrap instead of scrolling on one line.
            setSingleLine(false)
            
            // This sets font, size and colour after the theme, so these text settings replace any
            // the theme set.
            Paints.SetText(this, "OpenSans-SemiBold.ttf", 20, Color.BLACK)
            
            setPadding(RealSizes.d0, RealSizes.d16, RealSizes.d0, RealSizes.d16)
        }
        
        
        // The container itself can take focus, in touch mode too.
        isFocusable = true
        isFocusableInTouchMode = true
        
        addView(
                editPostTitle,
                LPR.createMW()
                        .margins(RealSizes.d16, RealSizes.d5, RealSizes.d16, RealSizes.d0)
                        .get()
        )
    }
    
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        parentScreen = ViewHelper.SearchParent(UIScreenCreatePost::class.java, this)
    }
    
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        parentScreen = null
    }
}
