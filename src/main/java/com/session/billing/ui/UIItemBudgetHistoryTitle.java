/*
 * Renders a fixed-height list header showing an uppercased month-and-year title and an arrow icon
 * whose angle reflects whether the item is open. setData binds a row instantly, changeData updates
 * it and animates the arrow, and actualizeData does nothing.
 */
package com.session.billing.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.session.billing.BillingResources;
import com.session.billing.data.DataItemBudgetHistoryTitle;
import com.session.core.AppConst;
import com.garraria.Paints;
import com.garraria.RealSizes;
import com.garraria.shorts.LPR;
import com.garraria.ui.ImageLayout;
import com.garraria.updater.ListVisualizer;

import java.text.SimpleDateFormat;

public class UIItemBudgetHistoryTitle extends RelativeLayout implements ListVisualizer.DataBinder<DataItemBudgetHistoryTitle>, ListVisualizer.ItemView<DataItemBudgetHistoryTitle>
{
    TextView textTitle;
    ImageLayout imageArrow;

    public UIItemBudgetHistoryTitle(Context context)
    {
        super(context);
        setBackgroundColor(AppConst.ColorGrayBackground);
        Paints.SetText(textTitle = new TextView(context), AppConst.FontRobotoMedium, 14, AppConst.ColorFontAccent);
        addView(textTitle, LPR.create(LPR.MATCH, LPR.WRAP).centerV().marginLeft(RealSizes.d16).get());
        addView(imageArrow = new ImageLayout(context), LPR.create(RealSizes.d20, RealSizes.d20).
                centerV().right().marginRight(RealSizes.d16).get());
        // Starts at -90 degrees, the same angle both binding paths use for an open item.
        imageArrow.setRotation(-90);
        imageArrow.Set(BillingResources.ic_spinner_accent_arrow, false);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Height is forced to exactly RealSizes.d40 whatever the parent asks, while the width spec
        // passes through unchanged.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(RealSizes.d40, MeasureSpec.EXACTLY));
    }

    @Override
    public void changeData(DataItemBudgetHistoryTitle dataItemBudgetHistory)
    {
        textTitle.setText(dateFormatTitle.format(dataItemBudgetHistory.date).toUpperCase());
        // With one target value the animator starts from the arrow's current rotation, so closing
        // an open item turns it from -90 to 90, a half turn.
        ObjectAnimator.ofFloat(imageArrow, View.ROTATION, dataItemBudgetHistory.isOpen?-90.0f:90.0f).start();
    }

    @Override
    public void setData(int position, DataItemBudgetHistoryTitle dataItemBudgetHistoryTitle)
    {
        textTitle.setText(dateFormatTitle.format(dataItemBudgetHistoryTitle.date).toUpperCase());
        // Sets the angle directly, so a reused row shows the right arrow without replaying an
        // animation.
        imageArrow.setRotation(dataItemBudgetHistoryTitle.isOpen?-90.0f:90.0f);
    }

    @Override
    public void actualizeData(DataItemBudgetHistoryTitle dataItemBudgetHistory)
    {

    }
    /**
     * Standalone month name plus four-digit year, using the default locale at class load, shared
     * by every row.
     */
    final static SimpleDateFormat dateFormatTitle = new SimpleDateFormat("LLLL yyyy");
}
