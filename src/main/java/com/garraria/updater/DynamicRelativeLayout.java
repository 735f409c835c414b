/*
 * An abstract list row that binds DataItemDynamic values. Every binding entry point stores the
 * item in currentData. setData(pos, data) and changeData also pass it to the subclass's
 * setData(data), while actualizeData only stores it. The image, label and value views are each
 * created and added on first access, and the label is placed by id rules between ids 482 and 483,
 * the ids given to the image and value views.
 */
package com.garraria.updater;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garraria.RealSizes;
import com.garraria.shorts.LPR;
import com.garraria.ui.ImageLayout;

public abstract class DynamicRelativeLayout extends RelativeLayout implements ListVisualizer.ListItemView<DataResultDynamic.DataItemDynamic> ,ListVisualizer.ItemView<DataResultDynamic.DataItemDynamic>{
    ImageLayout _image;

    public ImageLayout getImageView() {
        if(_image == null)
        {
            _image = new ImageLayout(getContext());
            _image.setId(482);
            _image.setOpaque(false);
            _image.is_clear_on_detach = false;
            int size = RealSizes.d60;
            addView(_image, LPR.create(size, size).centerV().margins(RealSizes.d16, 0, 0, 0).get());
        }
        return _image;
    }

    TextView _textView;
    TextView _textViewValue;

    public TextView getTextView() {
        if(_textView == null){
            _textView = new TextView(getContext());
            // The rules refer to ids 482 and 483, so the label sits between the image and the
            // value only once those views have been created through their getters.
            addView(_textView, LPR.createMW().rightOf(482).leftOf(483).margins(RealSizes.d16, RealSizes.d10, RealSizes.d16, RealSizes.d10).centerV().get());
        }
        return _textView;
    }

    public TextView getTextViewValue() {
        if(_textViewValue == null)
        {
            _textViewValue = new TextView(getContext());
            _textViewValue.setId(483);
            addView(_textViewValue, LPR.createWrap().right().margins(0, 0, RealSizes.d16, 0).centerV().get());
        }
        return _textViewValue;
    }

    public DynamicRelativeLayout(Context context) {
        super(context);
        // init is called from this constructor, before the subclass's own field initialisers run,
        // so a subclass's init must not depend on its fields.
        init(context);
    }

    protected abstract void init(Context context);

    DataResultDynamic.DataItemDynamic currentData;

    public DataResultDynamic.DataItemDynamic getData() {
        return currentData;
    }

    public abstract void setData(DataResultDynamic.DataItemDynamic data);

    @Override
    public void actualizeData(DataResultDynamic.DataItemDynamic data) {
        currentData = data;
    }

    @Override
    public void changeData(DataResultDynamic.DataItemDynamic data) {
        currentData = data;
        setData(0, data);
    }

    @Override
    public final void setData(int pos, DataResultDynamic.DataItemDynamic data) {
        currentData = data;
        setData(data);
    }
}
