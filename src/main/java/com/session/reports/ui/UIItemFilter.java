/*
 * Shows one filter row: the filter's name on the left, the sum of its account and contact counts
 * on the right, and an arrow that is visible only when that sum is non-zero. setData binds a
 * filter and sets up both texts. A click asks the billing helper and then either opens a
 * UIScreenFilter for the filter or shows the no-subscription dialog. Rows are always intSize60
 * high.
 */
package com.session.reports.ui;

import android.content.Context;
import android.graphics.Color;
import android.widget.RelativeLayout;

import com.session.core.Events;
import com.session.core.interfaces.IBillingHelper;
import com.session.core.utils.FormatHelper;
import com.session.core.utils.OnDelayedClick;
import com.session.reports.ReportsDrawables;
import com.session.reports.data.DataResultFilters;
import com.garraria.EventsUtils;
import com.garraria.Paints;
import com.garraria.RealSizes;
import com.garraria.modules.Helpers;
import com.garraria.ui.ImageLayout;
import com.garraria.ui.TextLayout;
import com.garraria.updater.ListVisualizer;

public class UIItemFilter extends RelativeLayout implements ListVisualizer.DataBinder<DataResultFilters.DataFilter> {
    DataResultFilters.DataFilter data;

    TextLayout textname;
    TextLayout textcount;
    ImageLayout imageLayout;

    Integer tempValue = null;

    public UIItemFilter(Context context) {
        super(context);

        addView(textname = new TextLayout(context));
        addView(textcount = new TextLayout(context));

        setOnClickListener(new OnDelayedClick() {
            @Override
            public void onDelayClick() {
                IBillingHelper billingHelper = Helpers.get(IBillingHelper.class);

                // A missing billing helper is treated like an active subscription. A row whose
                // accounts and contacts add up to zero does nothing when clicked.
                if (billingHelper == null || billingHelper.hasSubscription()) {
                    if (data.contact_count + data.account_count != 0) {
                        // The filter's id, reportId and parentAccount are passed on, with null as
                        // the second argument.
                        EventsUtils.Event(Events.INSTANCE.getToContentUI(), new UIScreenFilter(getContext(), data.id, null, data.reportId, data.parentAccount));
                    }
                } else if (billingHelper.getSubscriptionHelper() != null) {
                    billingHelper.getSubscriptionHelper().dialogNoSubscription();
                }
            }
        });

        imageLayout = new ImageLayout(context);
        imageLayout.is_clear_on_detach = false;
        imageLayout.setOpaque(false);
        imageLayout.Set(ReportsDrawables.ic_spinner_arrow_gray, false);
        addView(imageLayout);
        imageLayout
                .getLPR()
                .width(RealSizes.intSize20)
                .height(RealSizes.intSize20)
                .centerV()
                .right()
                .marginRight(RealSizes.intSize8)
                .commit();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is kept as given and the height is fixed at intSize60.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(RealSizes.intSize60, MeasureSpec.EXACTLY));
    }

    @Override
    public void setData(int index, com.session.reports.data.DataResultFilters.DataFilter data) {
        try {
            getClass().getDeclaredField("tempValue");
        }catch(Exception ignored){
            ignored.printStackTrace();
        }

        this.data = data;

        textname.set(this.data.name, Paints.GetPaint("OpenSans-Regular.ttf", 14, Color.BLACK));
        textname.getLPR().centerV().marginLeft(RealSizes.intSize16).commit();

        // The counts are summed as Integers, so both must be set. For example, 3 accounts and 4
        // contacts show 7 in black, while a sum of 0 shows in grey and hides the arrow.
        int total = data.account_count + data.contact_count;

        textcount.set("" + FormatHelper.INSTANCE.getPrice(data.account_count + data.contact_count), Paints.GetPaint("OpenSans-SemiBold.ttf", 16, total == 0 ? 0xFF999999 : Color.BLACK));
        // The right margin of intSize35 leaves room for the arrow, which is intSize20 wide at
        // right margin intSize8.
        textcount.getLPR().centerV().right().marginRight(RealSizes.intSize35).commit();
        imageLayout.setVisibility(total != 0 ? VISIBLE : INVISIBLE);
    }
}
