/*
 * Builds a fixed-height list row with an icon on the left, a name, a formatted price and a balance
 * badge on the right. Children are placed with RelativeLayout rules, two of them anchored by
 * literal ids. setData fills the views from a DataItemPrice, changeData rebinds through setData,
 * and actualizeData does nothing.
 */
package com.session.billing.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.session.billing.data.DataItemPrice;
import com.session.core.AppConst;
import com.session.core.drawable.DrawableLine;
import com.session.core.ui.ResourceImageLayout;
import com.garraria.DrawableUtils;
import com.garraria.Paints;
import com.garraria.RealSizes;
import com.garraria.shorts.LPR;
import com.garraria.strings.TextUtils2;
import com.garraria.ui.ImageLayout;
import com.garraria.updater.ListVisualizer;

public class UIItemPrice extends RelativeLayout implements ListVisualizer.DataBinder<DataItemPrice>, ListVisualizer.ItemView<DataItemPrice>
{
    ImageLayout imageIcon;
    ResourceImageLayout imageSessia;
    TextView textName, textSessia;

    /**
     * Silences the lint check on the literal numbers passed to setId below.
     */
    @SuppressLint("ResourceType")
    public UIItemPrice(Context context)
    {
        super(context);
        setBackgroundDrawable(DrawableUtils.Combine(new ColorDrawable(AppConst.ColorWhiteBackground), new DrawableLine()));

        addView(imageIcon = new ImageLayout(context), LPR.create(RealSizes.d50, RealSizes.d50).
                marginLeft(RealSizes.d16).centerV().get());


        imageSessia = new ResourceImageLayout(context);
        // Ids 1 and 2 give RelativeLayout anchors; only id 2 is referenced, by textName's leftOf
        // rule.
        imageSessia.setId(0x000000001);
        imageSessia.setResource(AppConst.BitmapSessiaBalance, false);
        addView(imageSessia, LPR.create(RealSizes.d30, RealSizes.d30).
                marginRight(RealSizes.d16).right().centerV().get());

        textSessia = new TextView(context);
        textSessia.setId(0x00000002);
        // The d50 right margin keeps the price text clear of the badge, which is d30 wide and sits
        // d16 from the edge.
        addView(textSessia, LPR.createWrap().centerV().right().marginRight(RealSizes.d50).get());
        Paints.SetText(textSessia, AppConst.FontRobotoRegular, 16, AppConst.ColorFontBlack);

        addView(textName = new TextView(context), LPR.createMW().
                leftOf(0x000000002).centerV().marginRight(RealSizes.d5).marginLeft(RealSizes.d80).get());
        Paints.SetText(textName, AppConst.FontRobotoRegular, 15, AppConst.ColorFontBlack);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(RealSizes.d60, MeasureSpec.EXACTLY));
    }

    @Override
    public void changeData(DataItemPrice data)
    {
        // Passes position 0, which setData never reads.
        setData(0, data);
    }

    @Override
    public void setData(int position, DataItemPrice data)
    {
        imageIcon.Set(data.icon, false);
        textName.setText(data.name);
        textSessia.setText(TextUtils2.getPrice(data.price));
    }

    @Override
    public void actualizeData(DataItemPrice data)
    {

    }
}
