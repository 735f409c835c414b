/*
 * A post-editor row showing a title on the left and a round attach button on the right. Tapping
 * the button looks up the enclosing UIScreenCreatePost and asks it to open the attach panel for
 * this row. If there is no such ancestor, the tap does nothing. The button can be shown or hidden
 * from outside.
 */
package com.session.posts.ui.edit

import android.annotation.SuppressLint
import android.content.Context
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.view.setPadding
import com.session.core.R
import com.session.core.extensions.click
import com.session.core.extensions.getStr
import com.session.core.extensions.setBackgroundSafe
import com.session.core.ui.shell.setExcludeKeyboardCloser
import com.session.core.utils.ViewHelper
import com.garraria.DrawableUtils
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.shorts.LPR

@SuppressLint("ViewConstructor","SetTextI18n")
class UIItemAddAttachButton (context: Context):RelativeLayout(context) {
    private val textTitle:TextView;
    private val btAttach:ImageView;

    init {
        textTitle = TextView(context);
        Paints.SetText(textTitle,"OpenSans-Regular.ttf",16,-0x9EC402);
        // The title comes from the string lookup at construction and is not refreshed afterwards.
        textTitle.text = getStr("post_editor_add_title");

        btAttach = ImageView(context);
        btAttach.setPadding(RealSizes.d10);
        btAttach.scaleType = ImageView.ScaleType.FIT_CENTER;
        btAttach.setImageResource(R.drawable.ic_attach);
        btAttach.setBackgroundSafe(DrawableUtils.Round(-0x9090A,RealSizes.f20));
        btAttach.setExcludeKeyboardCloser();
        btAttach.click {
            // The screen is looked up on each tap rather than stored, so the row needs no
            // reference to its screen when created; a null result means the row is not inside a
            // create-post screen.
            val post = ViewHelper.SearchParent(UIScreenCreatePost::class.java,this@UIItemAddAttachButton);
            if (post != null) {
                post.showAddAttachPanelFor(this@UIItemAddAttachButton);
            }
        }

        addView(textTitle,
            LPR.createMW().margins(RealSizes.d16,0,RealSizes.d70).centerV().get()
        );

        addView(btAttach,
            LPR.create(RealSizes.d40,RealSizes.d40).marginRight(RealSizes.d10).right().get()
        );
    }

    public fun showAddAttachPanelMenuButton (show:Boolean) {
        // INVISIBLE rather than GONE keeps the button's slot in the layout, so hiding it takes the
        // button away but leaves its space reserved.
        btAttach.visibility = if (show) {VISIBLE;}else {INVISIBLE;}
    }
}
