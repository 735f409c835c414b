/*
 * Shows a contact person with a red uppercase label, their name, and call and message buttons.
 * Both actions need cached contacts data, and both read the last bound item when clicked, so
 * setData must have run first. Calling sends a request for the person and, on its result, opens a
 * call screen for the returned event; messaging opens an SMS view for the person's cached phone
 * number.
 */
package com.session.tasks.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.session.core.Events;
import com.session.core.R;
import com.session.core.data.DataResultContacts;
import com.session.core.dialog.DialogSendRequestKt;
import com.session.core.interfaces.IApiHelperKt;
import com.session.core.ui.UIButtonAction;
import com.session.core.ui.UIItemSmall;
import com.session.tasks.TaskDrawableIds;
import com.session.tasks.EventBitmapLoader;
import com.session.tasks.api.RequestCreateACCall;
import com.session.tasks.data.DataResultEvents;
import com.session.tasks.data.EventPersonItem;
import com.session.tasks.ui.screen.UIScreenEventToCall;
import com.garraria.EventsUtils;
import com.garraria.RealSizes;
import com.garraria.image.ResourceBitmaps;
import com.garraria.ScreenUtils;
import com.garraria.updater.ListVisualizer;
import com.garraria.updater.Request;

import kotlin.jvm.functions.Function1;
import kotlin.Unit;

import java.util.ArrayList;

public class UIItemPersonB extends UIItemSmall implements ListVisualizer.DataBinder<EventPersonItem> {

    /**
     * addButton is inherited and runs during field initialization, after the super constructor and
     * before the constructor body sets the icons.
     */
    UIButtonAction actionCall=addButton(),actionMessage=addButton();
    EventPersonItem data;

    public UIItemPersonB(Context context) {
        super(context);

        actionCall.setData(ResourceBitmaps.get(R.drawable.ic_call_black_24dp),null);
        actionMessage.setData(ResourceBitmaps.get(TaskDrawableIds.ic_message_black_24dp),null);

        actionCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without cached contacts the click does nothing.
                if(IApiHelperKt.getApi().getContactsApi().getRequestContacts().hasCache()) {
                    DialogSendRequestKt.showProgress(RequestCreateACCall.INSTANCE, Request.Args(data.person.id), new Function1<DataResultEvents.DataEvent,Unit>() {
                        @Override
                        public Unit invoke(DataResultEvents.DataEvent event) {
                            // The call screen receives the created event along with a list holding
                            // only its id.
                            ArrayList<Integer> base3Events = new ArrayList<>();
                            base3Events.add(event.id);

                            EventsUtils.Event(Events.INSTANCE.getToContentUI(), new UIScreenEventToCall(getContext(),
                                    new UIScreenEventToCall.CallParams(event, base3Events)));
                            // Returning null satisfies the Unit return type of the Kotlin function
                            // interface.
                            return null;
                        }
                    });
                }
            }
        });

        actionMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(IApiHelperKt.getApi().getContactsApi().getRequestContacts().hasCache()){
                    // A person who is missing from the cached contacts is ignored.
                    DataResultContacts.DataContact c=IApiHelperKt.getApi().getContactsApi().getRequestContacts().getCacheData().getContact(data.person.id);
                    if(c!=null){
                        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                        // This local hides the data field; the field was already read above to get
                        // the person id.
                        Uri data = Uri.fromParts("sms", c.phone, null);
                        sendIntent.setData(data);
                        v.getContext().startActivity(sendIntent);
                    }
                }
            }
        });

    }

    @Override
    public void setData(int pos, EventPersonItem item) {

        data=item;

        ArrayList<DataItemSmall> items=new ArrayList<>();
        items.add(new DataItemSmall(){{
            fontcolor=0xFFff0000;
            fontsize=14;
            // The label is upper-cased at bind time, so the resource text can be stored in any
            // case.
            text=ScreenUtils.getStr("b_garant").toUpperCase();
        }});
        items.add(new DataItemSmall(){{
            fontsize=14;
            paddingTop=RealSizes.d5;
            text=item.person.getName();
        }});


        setData(true,null,items,null,null,false);

        EventBitmapLoader.Load(getImageView(),item.person);

    }


}
