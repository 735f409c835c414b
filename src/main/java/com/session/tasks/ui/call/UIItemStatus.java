/*
 * Shows one call-status entry in a list: a header with the contact's name and image, then a
 * vertical stack of status rows with one row per status id, on a white background with a light
 * divider along the bottom. setData finds the contact in the cached contacts data by id and falls
 * back to an unknown placeholder. It then rebuilds the row stack, reusing row views left over from
 * earlier bindings through a per-item pool before it creates new ones.
 */
package com.session.tasks.ui.call;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.session.core.data.DataResultContacts;
import com.session.core.interfaces.IApiHelperKt;
import com.session.core.ui.UIItemSmall;
import com.session.core.utils.BitmapHelper;
import com.session.tasks.data.DataResultCallStatus;
import com.garraria.RealSizes;
import com.garraria.shorts.LPR;
import com.garraria.updater.ListVisualizer;

import java.util.ArrayList;

public class UIItemStatus extends RelativeLayout implements ListVisualizer.ListItemView<DataResultCallStatus.DataCallStatus> {
    /**
     * Shared by every item and used only for the one-unit divider that dispatchDraw paints along
     * the bottom edge.
     */
    static Paint paintLine = new Paint() {
        {
            setColor(0xFFEEEEEE);
            setStrokeWidth(RealSizes.intSize1);
        }
    };

    // Pool of status rows reused between bindings
    ArrayList<UIItemStatusRow> uis = new ArrayList<>();
    DataResultCallStatus.DataCallStatus status;
    Rect rect = new Rect();
    UIItemSmall uiSmall;
    LinearLayout linearLayout;
    @SuppressLint("WrongConstant")
    public UIItemStatus(Context context) {
        super(context);
        uiSmall = new UIItemSmall(context);
        uiSmall.setHasBackground(false);
        addView(uiSmall, LPR.createMW().get());
        linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // Rows start below the header and are indented by a fixed left margin, so the header keeps
        // its own area at the top left.
        addView(linearLayout, LPR.createMW().marginTop(RealSizes.intSize40).marginLeft(RealSizes.intSize90).get());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Background and divider are painted before super.dispatchDraw so the child views draw on
        // top of them.
        canvas.drawColor(Color.WHITE);
        rect.set(0, getMeasuredHeight() - RealSizes.intSize1, getMeasuredWidth(), getMeasuredHeight());
        canvas.drawRect(rect, paintLine);
        super.dispatchDraw(canvas);
    }

    /**
     * Linear scan of the cached contacts that returns the first contact whose id equals
     * status.contact_id, or null when none matches; setData replaces null with the Unknown
     * placeholder.
     */
    public DataResultContacts.DataContact getContact(DataResultCallStatus.DataCallStatus status) {
        DataResultContacts data = IApiHelperKt.getApi().getContactsApi().getRequestContacts().getCacheData();
        data.createContacts();
        for (DataResultContacts.DataContact contact : data.contacts) {
            if (contact.id.equals(status.contact_id))
                return contact;
        }
        return null;
    }
    @Override
    public void setData(int position, final DataResultCallStatus.DataCallStatus status) {
        this.status = status;
        DataResultContacts.DataContact contact = getContact(status);
        if (contact == null)
            contact = DataResultContacts.DataContact.Unknown();

        // A final copy is needed because the anonymous DataItemSmall initializer below captures
        // it, and contact itself may be reassigned above.
        final DataResultContacts.DataContact contactForItem = contact;
        ArrayList<UIItemSmall.DataItemSmall> list = new ArrayList<>();
        list.add(new UIItemSmall.DataItemSmall() {
            {
                text = contactForItem.getName();
                maxlines = 1;
                fontsize = 16;
            }
        });
        uiSmall.setData(false, null, list, null, null, false);

        // Current rows go back into this item's pool before the layout is
        // cleared. Rows are then taken from the pool, and new ones are created only when it is
        // empty.
        int count = linearLayout.getChildCount();
        for (int i = 0; i < count; i++)
            uis.add((UIItemStatusRow) linearLayout.getChildAt(i));

        linearLayout.removeAllViews();

        // Example: if the last binding had 2 rows and this status has ids [3, 5, 9], both pooled
        // views are reused and one new row is made, and only the row for 9 (n == 2) is flagged
        // last; with a shorter list the extra pooled views stay in uis for later bindings.
        for (int n = 0; n < status.status.size(); n++) {
            Integer id = status.status.get(n);
            UIItemStatusRow ui = null;
            if (uis.size() > 0) {
                ui = uis.remove(0);
            } else {
                ui = new UIItemStatusRow(getContext());
            }

            // The flag is true when the row's position in the list is the last index. Only a
            // row flagged this way can animate its clock.
            ui.setData(id, n == status.status.size() - 1);

            linearLayout.addView(ui);
        }

        // The image loads after the rows are rebuilt and uses the same contact, which may be the
        // Unknown placeholder.
        BitmapHelper.Load(uiSmall.getImageView(), contact);
    }
}
