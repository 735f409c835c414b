/*
 * Shows an update prompt for a DataResultVersion. getContentView builds the logo, the message text
 * and a centered spinner with a caption, then setData fills the message from whichever version
 * fields are non-null and hides the spinner, the caption and the cancel button. setData uses views
 * created in getContentView, so getContentView must run first. The close image stores the time in
 * a persisted setting that isNeedRequest checks against a 30-minute window, and the download
 * button opens the store URL taken from ComponentActivityAppUpdate. setupUrls recolors the
 * message's links and sends taps to Urls.runAnyUrl.
 */
package com.session.updates;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.session.core.AppConst;
import com.session.core.AppType;
import com.session.core.Urls;
import com.session.core.dialog.AbstractTitleDialogView;
import com.session.core.dialog.DialogWidth;
import com.session.core.ui.ResourceImageLayout;
import com.session.core.utils.CoreStarter;
import com.session.core.utils.DateFormats;
import com.session.core.utils.PaintsSessia;
import com.garraria.CharsStyler;
import com.garraria.EventsUtils;
import com.garraria.Localization;
import com.garraria.Paints;
import com.garraria.RealSizes;
import com.garraria.ThreadTransanction;
import com.garraria.setting.SettingHelper;
import com.garraria.shorts.LPR;
import com.garraria.strings.ColoredUrlSpan;
import com.garraria.strings.LinkClickMethod;
import com.garraria.ui.ImageLayout;
import com.garraria.ui.SpinnerDrawable;

import org.jetbrains.annotations.NotNull;

public class DialogNewVersion extends AbstractTitleDialogView {
    TextView text;
    TextView textDownload;
    TextView textCancel;
    /**
     * Called after the close image hides the dialog, and only if a callback has been set.
     */
    public interface SkipCallback{
        void onSkip();
    }
    ImageLayout imageClose;
    ResourceImageLayout image;
    DataResultVersion data;
    View progress;
    TextView progressText;

    boolean isAttached =false;
    /**
     * Persisted time in milliseconds of the last close-image dismissal; it starts at 0, so
     * isNeedRequest returns true until the first dismissal.
     */
    private static SettingHelper.Storage<Long> LastRequest = new SettingHelper.Storage<Long>(EventsUtils.Id("DialogNewVersionLastRequest"),(long)0) ;
    public static boolean isNeedRequest(){
        // 1000*60*30 is 1,800,000 ms, so a dismissal at time T makes this false until the clock
        // passes T+1,800,000; only the close image's click saves a new value.
        return System.currentTimeMillis()- LastRequest.get() > 1000*60*30 /*30 mins*/;
    }
    /**
     * Replaces each URLSpan in spanned with a ColoredUrlSpan of the given color over the same
     * range, then shows the text; spanned must also be a Spannable for the casts to succeed.
     */
    public static void setupUrls(TextView text, Spanned spanned, Integer color){
        URLSpan[] urls = spanned.getSpans(0, spanned.length(), URLSpan.class);

        for(URLSpan span : urls) {
            // Start and end are read before the span is removed, because a removed span no longer
            // reports its range.
            int start = spanned.getSpanStart(span);
            int end=spanned.getSpanEnd(span);
            ((Spannable)spanned).removeSpan(span);
            ColoredUrlSpan myCoolClickySpan = new ColoredUrlSpan(span.getURL(),color);

            ((Spannable)spanned).setSpan(myCoolClickySpan, start, end, 0);
        }


        text.setText(spanned);
        // Each link tap is logged and then opened through Urls.runAnyUrl with the text view's
        // context, instead of the default URLSpan handling.
        text.setMovementMethod(LinkClickMethod.getInstance((url, label) -> {
            ThreadTransanction.AppLog.log("link "+url);
            Urls.INSTANCE.runAnyUrl(text.getContext(),url);
        }));
    }
    public DialogNewVersion(Context context) {
        super(context);
        setWidthStyle(DialogWidth.Medium);

        imageClose = new ImageLayout(context);
        imageClose.is_clear_on_detach=false;
        imageClose.setOpaque(false);
        imageClose.Set(UpdateDrawableIds.close_dialog,false);
        // A 40x40 close image pinned to the dialog's right edge.
        addView(imageClose,LPR.create(RealSizes.d40,RealSizes.d40).right().get());
        imageClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The time is saved before hiding, so isNeedRequest holds off another prompt for
                // 30 minutes even when no skip callback is set.
                LastRequest.save(System.currentTimeMillis());
                hide();
                if(skipCallback!=null){
                    skipCallback.onSkip();
                }
            }
        });


        setTitle(Localization.getStr("update"));

        textDownload = addTextButton(Localization.getStr("download").toUpperCase());
        textDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the store page but leaves the dialog on screen.
                CoreStarter.openSome(v.getContext(), ComponentActivityAppUpdate.Companion.getPlayUrl());
            }
        });
        textCancel = addTextButton(Localization.getStr("cancel").toUpperCase());
        textCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides without saving LastRequest, unlike the close image, so isNeedRequest is
                // not affected.
                hide();
            }
        });



    }
    /**
     * Returned by isCancelable and replaced on every setData call.
     */
    boolean cancelable=true;
    SkipCallback skipCallback;

    @Override
    public boolean isCancelable() {
        return cancelable;
    }
    public void hideCloseButton(){
        // INVISIBLE keeps the button's space in the layout, where GONE would give it up.
        imageClose.setVisibility(View.INVISIBLE);
    }
    @SuppressLint("ResourceType")
    @Override
    public View getContentView() {

        RelativeLayout content = new RelativeLayout(getContext());






        image = new ResourceImageLayout(getContext());
        image.is_clear_on_detach=false;
        image.setOpaque(false);

        // Kickbacks and business builds show a padded app logo; every other app type shows the
        // avatar resource.
        boolean isAppImage = AppType.KICKBACKS.isCurrent()||AppType.BUSINESS.isCurrent();

        if(isAppImage){
            image.setPadding(RealSizes.d12,RealSizes.d12,RealSizes.d12,RealSizes.d12);
        }

        image.setResource(isAppImage?"kickback_violet_logo_svg":"sessia_avatar",false);


        content.addView(image,LPR.create(RealSizes.d120,RealSizes.d120).centerH().get());



        PaintsSessia.SetBlack(text = new TextView(getContext()),16);
        text.setGravity(Gravity.CENTER_HORIZONTAL);

        // Full-width message text placed below the logo, with 30-unit side margins.
        content.addView(text,LPR
                .createMW()
                .margins(RealSizes.d30,0,RealSizes.d30)
                .marginBottom(RealSizes.d10)
                .below(image).get());





        // The spinner and its caption sit centered over the content, and setData hides them again.
        SpinnerDrawable.Set(progress = new View(getContext()),AppConst.ColorButton);


        content.addView(progress,LPR.create(RealSizes.d40,RealSizes.d40).center().get());

        Paints.SetText(progressText = new TextView(getContext()),"OpenSans-Bold.ttf",14,0xff9266E4);
        content.addView(progressText,LPR.createWrap().center().get());


        return content;
    }

    @Override
    public void createDialogBundle(Bundle bundle) {

    }

    @Override
    public void setDialogBundle(Bundle bundle) {

    }

    @Override
    public void handle(@NotNull Integer what, Object o) {
        super.handle(what, o);
    }
    boolean isDirect=false;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // isAttached follows whether the view is currently attached to a window.
        isAttached=true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isAttached=false;
    }
    /**
     * getContentView must have run before this, because text, progress and progressText are
     * created there and are null until then.
     */
    public void setData(DataResultVersion data, boolean cancelable){
        this.data=data;
        this.cancelable=cancelable;
        textCancel.setVisibility(View.GONE);
        progress.setVisibility(View.INVISIBLE);
        progressText.setVisibility(View.INVISIBLE);
        CharsStyler styler = CharsStyler.create();
        // isFirst puts a newline before each present line after the first, so missing fields leave
        // no blank lines; for example, with only app_version and publish_date set, the text is the
        // version line, one newline, then the date line.
        boolean isFirst =true;
        // When present, the app name is always the first line, so no newline comes before it.
        if(data.app_name!=null){
            isFirst=false;
            // Like the other lines, the line after this one adds its own separator.
            styler.append(data.app_name,16,0xff000000);

        }

        if(data.app_version!=null){
            if(!isFirst)
                styler.append("\n");
            isFirst=false;
            styler.append(Localization.getStr("update_version")+": ");

            styler.append(data.app_version,16,0xff000000, Typeface.BOLD);
        }
        if(data.build_version!=null){
            if(!isFirst)
                styler.append("\n");
            isFirst=false;
            styler.append(Localization.getStr("update_build")+": ");
            styler.append(data.build_version+"",16,0xff000000, Typeface.BOLD);
        }
        if(data.publish_date!=null){
            if(!isFirst)
                styler.append("\n");
            isFirst=false;
            styler.append(Localization.getStr("update_pubdate")+": ");
            styler.append(DateFormats.DayMonthYearTime.format(data.publish_date),16,0xff000000, Typeface.BOLD);
        }
        // The link is always the last line, so isFirst is not updated after it; the anchor wraps
        // the localized label and uses uri as given.
        if(data.uri!=null){
            if(!isFirst)
                styler.append("\n");
            styler.append(Html.fromHtml("<a href =\""+data.uri+"\">"+Localization.getStr("update_direct_link")+"</a>"));
        }

        // True for a version such as "3.2_direct"; false when app_version is null.
        isDirect=data.app_version!=null&&data.app_version.contains("_direct");


        // Links get the same color that the progress caption uses.
        setupUrls(text,styler.get(),0xff9266E4);

    }


}
