/*
 * Header view for DataItemTitleImage: a fixed-height background image, with the user's round photo
 * on a faint ring and the name beneath, all centered. setData loads the photo and writes the name.
 */
package com.session.account.data.edit;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.session.core.AppConst;
import com.session.core.ui.ResourceImageLayout;
import com.session.core.ui.UICircleImage;
import com.session.core.utils.BitmapHelper;
import com.garraria.DrawableUtils;
import com.garraria.Paints;
import com.garraria.RealSizes;
import com.garraria.shorts.LPR;
import com.garraria.updater.BaseViewItem;

public class UIItemTitleImage extends BaseViewItem<DataItemTitleImage> {
    public UIItemTitleImage(Context context) {
        super(context);

        image = new ResourceImageLayout(context);
        addView(image, LPR.create(AppConst.HeightInfoBlock).get());
        image.setResource("bgr_webp", true);

        frameUser = new RelativeLayout(context);
        addView(frameUser, LPR.create().get());

        linearUser = new RelativeLayout(context);
        frameUser.addView(linearUser, LPR.createWrap().center().get());

        // This semi-transparent white oval is 110 square and sits behind the 100-square photo; the
        // photo's top margin of 5 centers it, leaving a ring 5 wide around it.
        DrawableUtils.OvalShape s = new DrawableUtils.OvalShape(0x33ffffff);

        View icProfile = new View(context);
        icProfile.setBackgroundDrawable(new ShapeDrawable(s));
        linearUser.addView(icProfile, LPR.create(RealSizes.d110, RealSizes.d110).centerH().get());


        {
            imageProfile = new UICircleImage(context);

            linearUser.addView(imageProfile, LPR.create(RealSizes.d100, RealSizes.d100).centerH().marginTop(RealSizes.d5).get());
        }
        {
            textName = new TextView(context);
            Paints.SetText(textName, "OpenSans-Regular.ttf", 20, 0xFFFFFFFF);
            // A top margin of 105 puts the name just under the photo, which spans 5 to 105 inside
            // linearUser.
            this.linearUser.addView(textName, LPR.createWrap().centerH().marginTop(RealSizes.d105).get());
        }
    }

    ResourceImageLayout image;

    RelativeLayout frameUser;
    RelativeLayout linearUser;
    UICircleImage imageProfile;
    TextView textName;


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is pinned to AppConst.HeightInfoBlock, the same height given to the background
        // image.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AppConst.HeightInfoBlock, MeasureSpec.EXACTLY));
    }

    @Override
    public void setData(DataItemTitleImage data) {
        // The name is passed along with the photo value, and the third argument is null.
        BitmapHelper.Load(imageProfile, data.name, null, data.photo);
        this.textName.setText(data.name);
    }

}
