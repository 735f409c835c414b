/*
 * Shows a progress header for a test: a question counter on the left, and a chronometer icon and a
 * countdown on the right, in a row whose height is fixed at d50. setData and changeData both
 * refresh the counter and restart the countdown from the bound item's end date.
 */
package com.session.lessons.ui.lessons;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.session.core.interfaces.ICoreUiHelperKt;
import com.session.core.interfaces.IUICountDown;
import com.session.core.utils.PaintsSessia;
import com.session.lessons.LessonsResourceIds;
import com.session.lessons.data.DataItemCount;
import com.garraria.RealSizes;
import com.garraria.ScreenUtils;
import com.garraria.shorts.LPR;
import com.garraria.ui.ImageLayout;
import com.garraria.updater.ListVisualizer;

@SuppressLint("ResourceType")
public class UIItemCount extends RelativeLayout implements ListVisualizer.DataBinder<DataItemCount>, ListVisualizer.ItemView<DataItemCount> {

        TextView textView;
        IUICountDown countDown;
        ImageLayout image;

        public UIItemCount (Context context) {
            super(context);
            countDown = ICoreUiHelperKt.getCoreUi().createUICountDown(context);
            // The id lets the chronometer image be placed leftOf the countdown.
            countDown.setId((int)1);
            addView(countDown, LPR.createWrap().right().centerV().marginRight(RealSizes.d16).get());

            setBackgroundColor(0xfff5faff);

            textView = new TextView(context);
            PaintsSessia.SetBlack(textView, 16);
            addView(textView, LPR.createWrap().margins((int)RealSizes.d16).centerV().get());


            image = new ImageLayout(context);
            image.setOpaque(false);
            image.is_clear_on_detach = false;
            image.Set(LessonsResourceIds.chronometer, false);

            addView(image, LPR.create(RealSizes.d24, RealSizes.d20).centerV().marginRight(RealSizes.d8).leftOf(countDown.getId()).get());
        }

        // Row height is fixed regardless of content
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The width spec from the parent is kept as given, while any height the parent offers
            // or the children need is replaced by exactly d50.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(RealSizes.d50, MeasureSpec.EXACTLY));
        }

        @Override
        public void changeData(DataItemCount data) {
           // A change rebinds everything through setData, which ignores the position.
           setData(0, data);
        }

        @Override
        public void setData(int position, DataItemCount data) {
            // The countdown is pointed at the item's end date, with true as the second argument.
            countDown.setDate(data.endDate, true);
            // current is zero-based, so current 2 with count 10 fills the format with 3 and 10.
            textView.setText(String.format(ScreenUtils.getStr("lessons_test_question_number"), data.current + 1, data.count));
        }

        /**
         * Left empty, so actualize calls do nothing here.
         */
        @Override
        public void actualizeData(DataItemCount data) {

        }
    }
