/*
 * Builds a message dialog: an optional image area, a centred text block, a title and a row of
 * buttons, with a flag for whether it can be cancelled. The static show helpers each create a
 * DialogMessage, configure it through a setMessage overload and then show it. All setMessage
 * overloads funnel into setMessageInternal, which adds the buttons, sets the title and sets the
 * text. getContentView creates the views that the builder methods later change, so those fields
 * stay null until it has run. The image area stacks a rectangular image and a circular image in
 * one frame, and each image setter shows one of them and clears the other.
 */
package com.session.core.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.session.core.ui.ResourceImageView;
import com.session.core.ui.UICircleImage;
import com.session.core.utils.LinearLayoutUtils;
import com.garraria.CharsStyler;
import com.garraria.Paints;
import com.garraria.RealSizes;
import com.garraria.ScreenUtils;
import com.garraria.image.ResourceBitmaps;
import com.garraria.shorts.LPL;
import com.garraria.shorts.LPR;

import org.jetbrains.annotations.NotNull;

public class DialogMessage extends AbstractTitleDialogView {
    public LinearLayout linearLayout;
    RelativeLayout frameImage;
    DialogImageLayout imageLayout;
    UICircleImage circleImage;
    TextView textView;
    View bottomSpace;
    /**
     * Starts false; setMessageInternal or setCancelable change it, and the isCancelable override
     * reports it to the base dialog.
     */
    boolean isCancelable = false;
    private static int symbolLimitForMedium = 50;

    public DialogMessage(Context context) {
        super(context);
        // Every message dialog starts at the Medium width style.
        setWidthStyle(DialogWidth.Medium);
    }

    // buttons are pairs of (CharSequence title, View.OnClickListener); a null title adds a close button
    private DialogMessage setMessageInternal(CharSequence title, CharSequence mainString, boolean cancelable, Object... buttons) {
        isCancelable = cancelable;
        // The varargs are read two at a time, so they must come in title and listener pairs. An
        // odd count throws ArrayIndexOutOfBoundsException on the last pair, and wrong types fail
        // the casts. An empty array adds no buttons.
        for (int i = 0; i < buttons.length; i += 2) {
            CharSequence buttonTitle = (CharSequence) buttons[i];
            View.OnClickListener onClickButton = (View.OnClickListener) buttons[i + 1];
            if (buttonTitle == null) {
                addCloseButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The caller's listener runs before the dialog hides itself. A null
                        // listener makes the button only hide the dialog.
                        if (onClickButton != null) {
                            onClickButton.onClick(v);
                        }
                        hide();
                    }
                });
            } else {
                addTextButton(buttonTitle).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onClickButton != null) {
                            onClickButton.onClick(v);
                        }
                        hide();
                    }
                });
            }
        }
        setTitle(title);
        // A null message removes the text view from the layout with GONE. An empty string keeps
        // the view and shows nothing.
        if (mainString == null) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(mainString);
        }
        return this;
    }

    public static DialogMessage show(Context context, CharSequence title, CharSequence message) {
        // Defaults to a dialog that cannot be cancelled.
        return show(context, title, message, false);
    }

    public static DialogMessage show(Context context, CharSequence title, CharSequence message, boolean isCancelable) {
        final DialogMessage dialog = new DialogMessage(context);
        // A single button labelled with the upper-cased localized "ok" string.
        dialog.setMessage(
                title,
                message,
                isCancelable,
                ScreenUtils.getStr("ok").toUpperCase(),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.hide();
                    }
                }
        );
        dialog.show();
        return dialog;
    }

    public static DialogMessage showNoButton(Context context, CharSequence title, CharSequence message) {
        // Unlike show, this variant defaults to a cancellable dialog.
        return showNoButton(context, title, message, true);
    }

    public static DialogMessage showNoButton(Context context, CharSequence title, CharSequence message, boolean isCancelable) {
        DialogMessage dialog = new DialogMessage(context);
        // No button pairs are passed, so the dialog gets a title and text only.
        dialog.setMessageInternal(title, message, isCancelable);
        dialog.show();
        return dialog;
    }

    public static DialogMessage show(Context context, CharSequence title, CharSequence message, boolean canceledOnTouchOutside, String buttonTitle, View.OnClickListener onClickButton) {
        DialogMessage dialogMessage = new DialogMessage(context);
        dialogMessage.setMessage(title, message, canceledOnTouchOutside, buttonTitle, onClickButton);
        dialogMessage.show();
        return dialogMessage;
    }

    public static DialogMessage show(Context context, CharSequence title, CharSequence message, boolean canceledOnTouchOutside, String buttonTitle, View.OnClickListener onClickButton, String button2Title, View.OnClickListener onClickButton2) {
        DialogMessage dialogMessage = new DialogMessage(context);
        dialogMessage.setMessage(title, message, canceledOnTouchOutside, buttonTitle, onClickButton, button2Title, onClickButton2);
        dialogMessage.show();
        return dialogMessage;
    }

    public static DialogMessage showDeleteDialog(Context context, View.OnClickListener onClickButton) {
        // With a null detail, the message is only the "are_u_sure" line.
        return showDeleteDialog(context, null, onClickButton);
    }

    public static DialogMessage showDeleteDialog(Context context, CharSequence detail, View.OnClickListener onClickButton) {
        // The localized delete string becomes both the detail prefix and the label of the confirm
        // button.
        return showAreUSureDialog(context, ScreenUtils.getStr("dialog_bt_delete"), detail, onClickButton);
    }

    public static DialogMessage showAreUSureDialog(Context context, String title, CharSequence detail, View.OnClickListener onClickDelete) {
        // title serves twice: it prefixes the detail and labels the confirm button. For title "T"
        // and detail "D", the message is "T: D" with D in bold, then a newline and the
        // "are_u_sure" text.
        String ok = title;
        DialogMessage dialog = new DialogMessage(context);
        CharsStyler sb = CharsStyler.create();
        if (detail != null) {
            sb
                    .append(ok + ": ").appendBold(detail).append("\n");
        }
        sb.append(ScreenUtils.getStr("are_u_sure"));
        // The second button has a null listener, so cancel only hides the dialog. The dialog is
        // cancellable and titled with the "warning" string.
        dialog.setMessage(
                ScreenUtils.getStr("warning"),
                sb.get(),
                true,
                ok.toUpperCase(),
                onClickDelete,
                ScreenUtils.getStr("cancel").toUpperCase(),
                null
        );
        dialog.show();
        return dialog;
    }

    public static DialogMessage showAreUSureDialog2(Context context, CharSequence detail, CharSequence okTitle, View.OnClickListener onClickDelete) {
        DialogMessage dialog = new DialogMessage(context);
        CharsStyler sb = CharsStyler.create();
        // detail is appended without a null check. When okTitle is null, the button label falls
        // back to detail, so at least one of them must be non-null for the toString call.
        sb.append(detail);
        sb.append("\n");
        sb.append(ScreenUtils.getStr("are_u_sure"));
        dialog.setMessage(
                ScreenUtils.getStr("warning"),
                sb.get(),
                true,
                (okTitle != null ? okTitle : detail).toString().toUpperCase(),
                onClickDelete,
                ScreenUtils.getStr("cancel").toUpperCase(),
                null
        );
        dialog.show();
        return dialog;
    }

    public static DialogMessage showAreUSureDialog(Context context, String title, CharSequence detail, String okTitle, View.OnClickListener onClickDelete) {
        // Unlike the three-argument form, title here only prefixes the detail, and okTitle labels
        // the button. okTitle must be non-null because toUpperCase is called on it.
        String ok = okTitle;
        DialogMessage dialog = new DialogMessage(context);
        CharsStyler sb = CharsStyler.create();
        if (detail != null) {
            sb
                    .append(title + ": ").appendBold(detail).append("\n");
        }
        sb.append(ScreenUtils.getStr("are_u_sure"));
        dialog.setMessage(
                ScreenUtils.getStr("warning"),
                sb.get(),
                true,
                ok.toUpperCase(),
                onClickDelete,
                ScreenUtils.getStr("cancel").toUpperCase(),
                null
        );
        dialog.show();
        return dialog;
    }

    @Override
    public View getContentView() {
        // The image frame is added first, then the text view, then the bottom spacer. Views added
        // later by addCustomView or addScrollableString are appended after the spacer.
        linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        frameImage = new RelativeLayout(getContext());
        imageLayout = new DialogImageLayout(getContext());
        imageLayout.setResource("baba_lucky_png", false);
        frameImage.addView(imageLayout, LPR.create(RealSizes.intSize250, RealSizes.intSize180).center().get());
        circleImage = new UICircleImage(getContext());
        // Added after imageLayout in the same RelativeLayout, so when visible it draws on top of
        // the rectangular image, and both are centred.
        frameImage.addView(circleImage, LPR.create(RealSizes.intSize160, RealSizes.intSize180).center().get());
        LPL lParams = LPL.createMW()
                .gravity(Gravity.CENTER_HORIZONTAL);
        linearLayout.addView(frameImage, lParams.get());
        textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        Paints.SetText(textView, "OpenSans-Regular.ttf", 16, Color.BLACK);
        linearLayout.addView(textView,
                LPL.createMW()
                        .margins(RealSizes.intSize30, RealSizes.intSize10, RealSizes.intSize30)
                        .gravity(Gravity.CENTER_HORIZONTAL)
                        .get());
        // Kept in a field so that removeBottomSpace can hide it later.
        bottomSpace = LinearLayoutUtils.addSpace(linearLayout, RealSizes.intSize5);
        return linearLayout;
    }

    @Override
    public void createDialogBundle(Bundle bundle) {

    }

    @Override
    public void setDialogBundle(Bundle bundle) {

    }

    @Override
    public void handle(@NotNull Integer event, Object info) {
        super.handle(event, info);
    }

    @Override
    public boolean isCancelable() {
        return isCancelable;
    }

    public void setCancelable(boolean cancelable) {
        isCancelable = cancelable;
    }

    public DialogMessage addCustomView(View view, int height) {
        // The view goes at the end of linearLayout with the given fixed height and side margins.
        linearLayout.addView(view,
                LPL.create(height).margins(RealSizes.intSize10, 0, RealSizes.intSize10).get());
        return this;
    }

    public DialogMessage addCustomView(View view, DialogBuilderStyle style) {
        if (style.background != null) {
            view.setBackground(style.background);
        }
        DialogBuilderLayout layout = style.layout;
        // A non-null left or right overrides side for that edge. For example, side 10, left null
        // and right 4 give margins of 10, top, 4 and bottom.
        linearLayout.addView(view,
                LPL.create(layout.height).margins(
                        layout.left != null ? layout.left : layout.side,
                        layout.top,
                        layout.right != null ? layout.right : layout.side,
                        layout.bottom).get());
        return this;
    }

    public DialogMessage addScrollableString(CharSequence str, int height) {
        TextView text = new TextView(getContext());
        Paints.SetText(text, "OpenSans-Regular.ttf", 16, Color.BLACK);
        text.setText(str);
        // The text sits in a ScrollView of fixed height, so text taller than height scrolls
        // instead of growing the dialog.
        ScrollView scrollView = new ScrollView(getContext());
        scrollView.addView(text);
        linearLayout.addView(scrollView,
                LPL.create(height).margins(RealSizes.intSize10, 0, RealSizes.intSize10).get());
        return this;
    }

    public DialogMessage deleteImageBlock() {
        // Removes the whole image area. The image setters still work on the detached views but
        // have no visible effect.
        linearLayout.removeView(frameImage);
        return this;
    }

    public DialogMessage setImage(Integer image) {
        // Takes a resource id resolved through ResourceBitmaps. The circle image is cleared and
        // hidden, so only the rectangular image shows.
        imageLayout.Set(ResourceBitmaps.get(image), false);
        circleImage.Clear();
        circleImage.setVisibility(View.GONE);
        return this;
    }

    public DialogMessage setImageFrameHeight(int height) {
        // Uses LinearLayout params because frameImage is a child of linearLayout. Width stays full
        // and the height becomes the given value.
        frameImage.setLayoutParams(
                LPL.create(LPL.MATCH, height)
                        .gravity(Gravity.CENTER_HORIZONTAL).get()
        );
        return this;
    }

    public DialogMessage setImageResource(String resource, int height) {
        imageLayout.setResource(resource, false);
        // Uses RelativeLayout params because imageLayout's parent is frameImage. The width becomes
        // size 240 instead of the 250 set in getContentView.
        imageLayout.setLayoutParams(LPR.create(RealSizes.intSize240, height).center().get());
        circleImage.Clear();
        circleImage.setVisibility(View.GONE);
        return this;
    }

    public DialogMessage setImageResource(String resource) {
        imageLayout.setResource(resource, false);
        circleImage.Clear();
        circleImage.setVisibility(View.GONE);
        return this;
    }

    public DialogMessage setImageBitmap(Bitmap bitmap) {
        imageLayout.Set(bitmap, false);
        circleImage.Clear();
        circleImage.setVisibility(View.GONE);
        return this;
    }

    public DialogMessage setCircleImage(Bitmap bitmap) {
        // The rectangular image is cleared but stays in the frame, and the circle is shown with
        // the round flag set.
        imageLayout.Clear();
        circleImage.setVisibility(View.VISIBLE);
        circleImage.Set(bitmap, true);
        return this;
    }

    public DialogMessage setFillImage() {
        // Turns on aspect-ratio sizing in DialogImageLayout.onMeasure. It only takes effect for
        // bitmaps set after this call, because Set requests a new layout only while resizable.
        imageLayout.setResizable(true);
        imageLayout.setLayoutParams(LPR.create(RealSizes.intSize160).get());
        return this;
    }

    public RelativeLayout getImageFrame() {
        return frameImage;
    }

    public DialogImageLayout getImageView() {
        return imageLayout;
    }

    public LinearLayout getLinearLayout() {
        return linearLayout;
    }

    /**
     * An image view that remembers its last bitmap so that, in resizable mode, it can work out its
     * own height from the bitmap's shape.
     */
    public static class DialogImageLayout extends ResourceImageView {
        Bitmap bitmap;
        Drawable drawable;
        boolean isResizable = false;

        public DialogImageLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            if (isResizable) {
                // height follows the bitmap's aspect ratio, capped at the width
                int width = MeasureSpec.getSize(widthMeasureSpec);
                if (bitmap != null) {
                    // Integer math. A 400x200 bitmap at width 300 gives 200*300/400 = 150, which
                    // is under the 300 cap. A 200x800 bitmap gives 1200, capped to 300.
                    int height = Math.min(bitmap.getHeight() * width / bitmap.getWidth(), width);
                    ((RelativeLayout.LayoutParams) getLayoutParams()).height = height;
                    super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
                } else {
                    ((RelativeLayout.LayoutParams) getLayoutParams()).height = 0;
                    super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY));
                }
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }

        @Override
        public void Set(Bitmap bitmap, boolean isRound) {
            this.bitmap = bitmap;
            drawable = null;
            // The caller's isRound is not forwarded. The flag passed is true in resizable mode and
            // isCrop() otherwise.
            super.Set(bitmap, isResizable ? true : isCrop());
            if (isResizable) {
                // Forces onMeasure to run again so the height follows the new bitmap.
                requestLayout();
            }
        }

        @Override
        public void setImageDrawable(Drawable drawable) {
            super.setImageDrawable(drawable);
            // A BitmapDrawable feeds its bitmap to onMeasure. Any other drawable sets bitmap to
            // null, so resizable mode measures it at zero height.
            if (drawable instanceof BitmapDrawable) {
                this.bitmap = ((BitmapDrawable) drawable).getBitmap();
            } else {
                this.drawable = drawable;
                this.bitmap = null;
            }
        }

        public void setResizable(boolean resizable) {
            isResizable = resizable;
        }
    }

    public DialogMessage removeBottomSpace() {
        // Hides the spacer and turns off the base dialog's button margin, which lets the content
        // sit against the buttons.
        bottomSpace.setVisibility(View.GONE);
        setHasButtonsMargin(false);
        return this;
    }

    @Override
    public DialogMessage setCloseCallback(AbstractDialogView.ICloseCallback onCloseCallback) {
        // Overridden only to return DialogMessage, so calls can keep chaining.
        super.setCloseCallback(onCloseCallback);
        return this;
    }


    /**
     * These overloads fix the number of button pairs at one, two or three and forward them to
     * setMessageInternal.
     */
    public DialogMessage setMessage(CharSequence title, CharSequence mainString, boolean cancelable, CharSequence buttonTitle, View.OnClickListener onClickButton) {
        return setMessageInternal(title, mainString, cancelable, buttonTitle, onClickButton);
    }

    public DialogMessage setMessage(CharSequence title, CharSequence mainString, boolean cancelable, CharSequence buttonTitle, View.OnClickListener onClickButton, CharSequence button2Title, View.OnClickListener onClickButton2) {
        return setMessageInternal(title, mainString, cancelable, buttonTitle, onClickButton, button2Title, onClickButton2);
    }


    public DialogMessage setMessage(CharSequence title, CharSequence mainString, boolean cancelable, CharSequence buttonTitle, View.OnClickListener onClickButton, CharSequence button2Title, View.OnClickListener onClickButton2, CharSequence button3Title, View.OnClickListener onClickButton3) {
        return setMessageInternal(title, mainString, cancelable, buttonTitle, onClickButton, button2Title, onClickButton2, button3Title, onClickButton3);
    }

}
