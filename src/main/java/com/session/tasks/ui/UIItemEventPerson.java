/*
 * Shows an event participant as a one-row UIItemSmall with their full name and their image; a
 * check mark view sits at the right but is hidden on every bind.
 */
package com.session.tasks.ui;

import android.content.Context;

import com.session.core.ui.UIItemSmall;
import com.session.tasks.EventBitmapLoader;
import com.session.tasks.data.DataResultEvents;
import com.garraria.RealSizes;
import com.garraria.shorts.LPR;
import com.garraria.updater.ListVisualizer;

import java.util.ArrayList;

public class UIItemEventPerson extends UIItemSmall implements ListVisualizer.DataBinder<DataResultEvents.DataEventPerson> {

    CheckMarkView checkBox;

    public UIItemEventPerson(Context context) {
        super(context);


        checkBox=new CheckMarkView(context);
        addView(checkBox, LPR.create(RealSizes.d20,RealSizes.d20).marginRight(RealSizes.d16).centerV().right().get());


    }

    public void setData(DataResultEvents.DataEventPerson item) {

        // Hidden on each bind, so a reused row never keeps a visible mark from an earlier item.
        checkBox.setVisibility(INVISIBLE);


        ArrayList<DataItemSmall> items=new ArrayList<>();

        items.add(new DataItemSmall(){{
            // Name and surname are joined by one space; string concatenation prints a null part as
            // the text null.
            text=item.name+" "+item.surname;
            fontsize=16;
        }});



        setData(true,null,items,null,null,false);

        EventBitmapLoader.Load(getImageView(),item);
    }

    @Override
    public void setData(int pos, DataResultEvents.DataEventPerson item) {
        setData(item);
    }
}
