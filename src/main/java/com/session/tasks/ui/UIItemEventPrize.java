/*
 * Displays one prize row of fixed height d60: the name on the left, and on the right a signed,
 * colored value next to a label chosen by the value's sign. The three text views are chained from
 * right to left by their ids, so the name takes whatever width remains.
 */
package com.session.tasks.ui;

import android.content.Context;
import android.widget.TextView;

import com.session.core.utils.PaintsSessia;
import com.session.tasks.data.DataItemEventPrize;
import com.garraria.CharsStyler;
import com.garraria.RealSizes;
import com.garraria.ScreenUtils;
import com.garraria.shorts.LPR;
import com.garraria.updater.BaseViewItem;

public class UIItemEventPrize extends BaseViewItem<DataItemEventPrize> {

    TextView textDelta,textWhatIsDelta,textName;


    public UIItemEventPrize(Context context) {
        super(context);

        textDelta=new TextView(context);
        textDelta.setPadding(RealSizes.d10,0,0,0);
        PaintsSessia.SetBlack(textDelta,16);
        textDelta.setId(1);
        addView(textDelta, LPR.createWrap().centerV().right().marginRight(RealSizes.d16).get());

        textWhatIsDelta=new TextView(context);
        textWhatIsDelta.setId(2);
        textWhatIsDelta.setPadding(RealSizes.d10,0,RealSizes.d0,0);
        PaintsSessia.SetText(textWhatIsDelta,12,0xFFaaaaaa);
        addView(textWhatIsDelta, LPR.createWrap().centerV().leftOf(1).get());

        textName=new TextView(context);
        PaintsSessia.SetBlack(textName,16);
        addView(textName, LPR.createMW().centerV().marginLeft(RealSizes.d16).leftOf(2).get() );

    }

    @Override
    protected void onMeasure(int widthMS, int heightMS) {
        // The height is always d60, whatever the text size; the width spec passes through
        // unchanged.
        super.onMeasure(widthMS,MeasureSpec.makeMeasureSpec(RealSizes.d60,MeasureSpec.EXACTLY));
    }

    @Override
    public void setData(DataItemEventPrize item) {
        textName.setText(item.name);
        // The sign and color follow the value: 5 shows +5 in green, -3 shows -3 in red, and 0
        // shows 0 in black.
        textDelta.setText(CharsStyler.create().appendBold((item.value>0?"+":item.value<0?"-":"")+Math.abs(item.value),16,
                item.value>0?0xFF62B157:item.value<0?0xFFD55745:0xFF000000).get());
        // Zero counts as non-negative and gets the up label.
        if(item.value>=0){
            textWhatIsDelta.setText(ScreenUtils.getStr("task_bonus_up"));
        }else {
            textWhatIsDelta.setText(ScreenUtils.getStr("task_bonus_down"));
        }
    }
}
