/*
 * Shows an instruction block: a purple title followed by one TimelineDot per text, stacked
 * vertically. Dots are pooled between binds, so rebinding reuses existing views before creating
 * new ones.
 */
package com.session.tasks.ui;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.session.tasks.data.DataItemInstruction;
import com.garraria.Paints;
import com.garraria.RealSizes;
import com.garraria.updater.ListVisualizer;

import java.util.ArrayList;

public class UIItemInstruction extends LinearLayout implements ListVisualizer.DataBinder<DataItemInstruction> {

    TextView textInstr;
    /**
     * Pool owned by this instance. Views are removed from their parent before they are
     * pooled.
     */
    ArrayList<TimelineDot> reuse=new ArrayList<>();

    public UIItemInstruction(Context context) {
        super(context);

        setOrientation(VERTICAL);
        setBackgroundColor(0xFFffffff);

        Paints.SetText(textInstr=new TextView(context),"OpenSans-Regular.ttf",16,0xFF9266E4);
        textInstr.setPadding(RealSizes.d16,RealSizes.d16,RealSizes.d16,RealSizes.d16);
        addView(textInstr);

    }

    @Override
    public void setData(int pos, DataItemInstruction item) {
        textInstr.setText(item.title);

        // Child 0 is always the title, so every child after it moves to the pool.
        while (getChildCount()>1){
            View v=getChildAt(1);
            removeView(v);
            reuse.add((TimelineDot)v);
        }

        for (String s : item.texts) {
            TimelineDot v;
            // The pool is used first: with 3 pooled dots and 2 texts, 2 dots are reused and 1
            // stays pooled, while an empty text list leaves only the title.
            if(reuse.size()>0)
                v=reuse.remove(0);
            else
                v=new TimelineDot(getContext());
            v.setData(s);
            addView(v);
        }


    }
}
