/*
 * Wraps a multi-line, black-themed editor for post body text in a relative layout, and reports
 * focus and cursor changes to an enclosing UIScreenCreatePost. The screen is looked up when the
 * view attaches to a window and cleared on detach. While the reference is null, the focus and
 * selection callbacks below skip the screen calls.
 */
package com.session.posts.ui.edit

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.widget.RelativeLayout
import com.session.core.extensions.addLinksWatcher
import com.session.core.extensions.getStr
import com.session.core.ui.UIEditor
import com.session.core.utils.PaintsSessia
import com.session.core.utils.ViewHelper
import com.garraria.RealSizes
import com.garraria.shorts.LPR

@SuppressLint("ResourceType")
class PostTextBlockView(context: Context) : RelativeLayout(context) {
    @JvmField
    val editNextTextBlock = UIEditor(context)
    /**
     * Holds a value only between onAttachedToWindow and onDetachedFromWindow.
     */
    private var parentScreen: UIScreenCreatePost? = null
    
    
    init {
        editNextTextBlock.apply {
            addLinksWatcher()  // ✅ Добавляем расширение для ссылок
            setHintText(getStr("ui_posts_post_text_hint"))
            setDisabledLine()
            setupTheme(UIEditor.Theme.BLACK)
            PaintsSessia.SetBlack(this, 17)
            setPadding(0, RealSizes.d16, 0, RealSizes.d16)
            gravity = Gravity.TOP or Gravity.LEFT
            isSingleLine = false
            // Gaining focus registers this editor with the screen and clears any error; losing
            // focus passes null instead of the editor.
            setOnFocusChangeListener { v, hasFocus ->
                parentScreen?.setFocusedEditor(if (hasFocus) this else null)
                if (hasFocus) setError(null)
            }
            // Each selection change asks the screen to refresh its cursor state; start and end are
            // not used here.
            setOnSelectionChangedListener { start, end ->
                parentScreen?.updateCursorState()
            }
        }
        
        isFocusable = true
        isFocusableInTouchMode = true
        
        addView(
                editNextTextBlock,
                LPR.createMW()
                        .margins(RealSizes.d16, RealSizes.d5, RealSizes.d16, RealSizes.d0)
                        .get()
        )
    }
    
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The search runs on attach, once this view sits in a hierarchy, because the parent is not
        // known in the constructor.
        parentScreen = ViewHelper.SearchParent(UIScreenCreatePost::class.java, this)
    }
    
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        parentScreen = null
    }
}
