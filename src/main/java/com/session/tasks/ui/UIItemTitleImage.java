/*
 * Shows an image filling the item, with a title on a translucent strip across its bottom, at a
 * fixed height of AppConst.HeightInfoBlock. The image comes from a URL through ImageLoader when
 * the item is bound in a list, or from a bitmap passed in directly.
 */
package com.session.tasks.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.session.core.AppConst;
import com.session.tasks.data.DataItemTitleImage;
import com.garraria.Paints;
import com.garraria.RealSizes;
import com.garraria.image.ImageLoader;
import com.garraria.shorts.LPR;
import com.garraria.ui.ImageLayout;
import com.garraria.updater.ListVisualizer;

public class UIItemTitleImage extends RelativeLayout implements ListVisualizer.DataBinder<DataItemTitleImage> {
    ImageLayout image;
    TextView textTitle;

    public UIItemTitleImage(Context context) {
        super(context);

        addView(image = new ImageLayout(context), LPR.create().get());
        image.is_clear_on_detach = false;
        textTitle = new TextView(context);
        textTitle.setGravity(15);
        Paints.SetText(textTitle, "OpenSans-Regular.ttf", 20, 0xFFFFFFFF);
        textTitle.setPadding(RealSizes.d16, RealSizes.d5, RealSizes.d16, RealSizes.d5);
        // A black backdrop with low alpha, which darkens the image only slightly behind the title.
        textTitle.setBackgroundColor(0x22000000);
        addView(textTitle, LPR.createMW().bottom().get());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width passes through, and the height is forced to exactly this value whatever the
        // parent offers.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AppConst.HeightInfoBlock, MeasureSpec.EXACTLY));
    }

    @Override
    public void setData(int pos, DataItemTitleImage data) {
        ImageLoader.Load(image, data.url);
        textTitle.setText(data.title);
    }

    public void setData(String title, Bitmap back) {
        // This path takes an already decoded bitmap and does not use ImageLoader.
        image.Set(back, true);
        textTitle.setText(title);
    }
}
