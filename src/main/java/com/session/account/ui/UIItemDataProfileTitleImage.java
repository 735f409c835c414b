/*
 * Profile header for DataItemProfileTitleImage: a background image with the round photo and name
 * centered on it, and a bottom row of action buttons set off by a gradient line. The constructor
 * builds the whole tree once. setData then loads the photo and name, attaches a QR click when a
 * member id exists, and decides which buttons show. The row holds chat, status, rating or a blank
 * spacer, and call, each with equal weight. Chat and status swap using GONE, so only one takes a
 * slot, while rating and call use INVISIBLE and keep their space.
 */
package com.session.account.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.session.account.ResourceIds;
import com.session.account.data.DataItemProfileTitleImage;
import com.session.core.AppConst;
import com.session.core.Events;
import com.session.core.interfaces.IMyqrHelper;
import com.session.core.interfaces.IRatingHelper;
import com.session.core.interfaces.ITasksHelper;
import com.session.core.ui.ResourceImageLayout;
import com.session.core.ui.UICircleImage;
import com.session.core.utils.BitmapHelper;
import com.session.core.utils.CoreStarter;
import com.session.core.utils.StatusIcon;
import com.session.core.utils.Tags;
import com.garraria.CharsStyler;
import com.garraria.DrawableUtils;
import com.garraria.EventsUtils;
import com.garraria.Paints;
import com.garraria.RealSizes;
import com.garraria.ScreenUtils;
import com.garraria.modules.Helpers;
import com.garraria.shorts.LPL;
import com.garraria.shorts.LPR;
import com.garraria.updater.ListVisualizer;

/**
 * The suppression covers the literal view id 1 given to the oval below.
 */
@SuppressLint("ResourceType")
public class UIItemDataProfileTitleImage extends RelativeLayout implements ListVisualizer.ListItemView<DataItemProfileTitleImage> {
    /**
     * Total height: the info block plus 20. The bottom 50 of it is the button row, and the
     * gradient line is drawn at that boundary.
     */
    private int profileInfoHeight = AppConst.HeightInfoBlock + RealSizes.d20;

    public UIItemDataProfileTitleImage(Context context) {
        super(context);

        {
            image = new ResourceImageLayout(context);
            addView(image, LPR.create(profileInfoHeight).get());
            image.setResource("bgr_webp", true);
        }
        {
            frameUser = new RelativeLayout(context);
            // The bottom margin of 50 keeps the photo and name clear of the button row.
            addView(frameUser, LPR.create().marginBottom(RealSizes.d50).get());

            linearUser = new RelativeLayout(context);
            frameUser.addView(linearUser, LPR.createMW().center().get());

            DrawableUtils.OvalShape ovalShape = new DrawableUtils.OvalShape(0x33ffffff);
            {
                View icProfile = new View(context);
                icProfile.setId(1);
                icProfile.setBackgroundDrawable(new ShapeDrawable(ovalShape));
                linearUser.addView(icProfile, LPR.create(RealSizes.d110, RealSizes.d110).centerH().get());
            }

            {
                imageProfile = new UICircleImage(context);
                linearUser.addView(imageProfile, LPR.create(RealSizes.d100, RealSizes.d100).centerH().marginTop(RealSizes.d5).get());
            }
            {
                textName = new TextView(context);
                textName.setGravity(Gravity.CENTER_HORIZONTAL);
                Paints.SetText(textName, "OpenSans-Regular.ttf", 20, 0xFFFFFFFF);
                this.linearUser.addView(textName, LPR.createWrap().centerH().marginTop(RealSizes.d105).get());
            }
        }

        {
            linearButtons = new LinearLayout(context);
            // A row 50 high pinned to the bottom; each child gets weight 1, so the visible ones
            // split the width equally.
            addView(linearButtons, LPR.create(RealSizes.d50).bottom().get());
        }

        {
            chatButton = new UIButtonMore(context);
            chatButton.setData("ic_chat_v2_svg", 0xFFFFFFFF, ScreenUtils.getStr("chat").toUpperCase());
            linearButtons.addView(chatButton, LPL.create().weight(1).get());
            chatButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Read from the bound item at click time, so it follows the latest setData;
                    // for user id 42, the event carries /sim/user/42.
                    Integer userId = data.getUser_id();
                    if (userId != null)
                        EventsUtils.Event(Events.INSTANCE.getToContentUrl(), "/sim/user/" + userId);

                }
            });

            statusButton = new UIButtonMore2(getContext());
            linearButtons.addView(statusButton, LPL.create().weight(1).get());



            IRatingHelper ratinghelper = Helpers.get(IRatingHelper.class);
            // Rating shows only when a rating helper is registered; otherwise an empty view fills
            // its slot, so the other buttons keep the same widths.
            if (ratinghelper != null)
            {
                ratingButton = new RatingView(context);
                ratingButton.setCustomRating(null);
                linearButtons.addView(ratingButton, LPL.create().weight(1).get());
            }
            else {
                View view=new View(context);
                linearButtons.addView(view, LPL.create().weight(1).get());
            }

            callButton = new UIButtonMore(context);
            // Uses the call drawable id through the Integer overload, with an uppercased caption.
            callButton.setData(Integer.valueOf(ResourceIds.call), ScreenUtils.getStr("make_call").toUpperCase());
            linearButtons.addView(callButton, LPL.create().weight(1).get());
            callButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Integer contact = data.getContact_id();
                    Integer account = data.getAccount_id();

                    ITasksHelper tasksHelper = Helpers.get(ITasksHelper.class);
                    // With Tags.TAG_MLM_MENU on and a tasks helper present, the call goes through
                    // tasks: the contact id is preferred, then the account id, and nothing happens
                    // if both are null.
                    if (Tags.TAG_MLM_MENU.get() && tasksHelper != null) {
                        if (contact != null)
                            tasksHelper.openCallToContact(getContext(), contact);
                        else if (account != null) {
                            tasksHelper.openCallToAccount(getContext(), account);
                        }
                    } else {

                        // This branch also runs when the tag is on but no tasks helper is
                        // registered; the number is opened as a tel: URI, and a null number does
                        // nothing.
                        String phoneNumber = data.getPhoneNumber();

                        if (phoneNumber != null) {
                            CoreStarter.openSome(getContext(),
                                    "tel:" + phoneNumber);
                        }
                    }
                }
            });
        }
    }


    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The paint and its gradient are built once, on the first draw, from the width measured at
        // that time.
        if (paintGradient == null) {
            paintGradient = new Paint();
            paintGradient.setAntiAlias(true);
            paintGradient.setStrokeWidth(RealSizes.d1);

            // The gradient runs from x 0 to half the width: transparent at the start, 0x33 white
            // at 20% and 0x66 white at the end. MIRROR reflects it across the second half, so the
            // line fades at both edges and is brightest in the middle.
            paintGradient.setShader(new LinearGradient(0, 0, getMeasuredWidth() / 2, 0, new int[]{0x00FFFFFF, 0x33ffffff, 0x66ffffff}, new float[]{0.0F, 0.2F, 1.0F}, Shader.TileMode.MIRROR));
        }
        // Drawn after the children, so it lies on top of them; y is profileInfoHeight minus 50,
        // the top edge of the button row.
        canvas.drawLine(0, profileInfoHeight - RealSizes.d50, getMeasuredWidth(), profileInfoHeight - RealSizes.d50, paintGradient);
    }

    Paint paintGradient;

    ResourceImageLayout image;

    RelativeLayout frameUser;
    RelativeLayout linearUser;
    UICircleImage imageProfile;
    TextView textName;

    LinearLayout linearButtons;
    UIButtonMore chatButton;
    UIButtonMore2 statusButton;
    RatingView ratingButton;
    UIButtonMore callButton;


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is forced to profileInfoHeight, regardless of the parent's spec.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(profileInfoHeight, MeasureSpec.EXACTLY));
    }

    DataItemProfileTitleImage data;

    @Override
    public void setData(int position, DataItemProfileTitleImage data) {
        this.data = data;

        BitmapHelper.Load(imageProfile,
                data.getName(),
                null,
                this.data.getPhoto()
        );


        CharsStyler charsStyler = CharsStyler.create();
        charsStyler.append(this.data.getName());
        // With a member id, the name gains a second line: the id, a space and a 24-square QR icon.
        if (this.data.getMember_id() != null) {
            charsStyler.append("\n").append(this.data.getMember_id()).append(" ").append(DrawableUtils.Icon(ResourceIds.ic_qr, RealSizes.d24, RealSizes.d24, RealSizes.d5));

            {
                // The listener reads the current data when tapped and acts only if a QR helper is
                // registered; it posts the screen that helper creates as a ToContentUI event.
                textName.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        IMyqrHelper qr = Helpers.get(IMyqrHelper.class);
                        if (qr != null)
                            EventsUtils.Event(Events.INSTANCE.getToContentUI(), qr.createScreen(UIItemDataProfileTitleImage.this.getContext(), UIItemDataProfileTitleImage.this.data.getMember_id(), UIItemDataProfileTitleImage.this.data.getName()));

                    }
                });
            }
        } else {
            // Removes any listener left by an earlier setData, since the same view can later be
            // bound to a profile without a member id.
            textName.setOnClickListener(null);
        }
        this.textName.setText(charsStyler.get());


        if (ratingButton != null) {
            // With no rating, INVISIBLE rather than GONE keeps the slot's width, so the row does
            // not shift.
            if (this.data.getRating() != null) {
                ratingButton.setCustomRating(this.data.getRating());
                ratingButton.setVisibility(VISIBLE);
            } else
                ratingButton.setVisibility(INVISIBLE);
        }

        String status = this.data.getStatus();
        // A null status becomes empty, so the toUpperCase call below always has a string.
        if (status == null) status = "";
        // Without a user id, the chat handler has no target, so the status button takes chat's
        // place. It shows the icon looked up from the status icon filename, or none, above the
        // uppercased status.
        if (this.data.getUser_id() == null) {
            chatButton.setVisibility(GONE);
            statusButton.setVisibility(VISIBLE);
            statusButton.setData(this.data.getStatus_icon() != null ? StatusIcon.Companion.getByFilename(this.data.getStatus_icon()) : null, status.toUpperCase());
        } else {

            chatButton.setVisibility(VISIBLE);
            statusButton.setVisibility(GONE);
        }
        if (Tags.TAG_MLM_MENU.get()) {
            // Matches the call click handler: with the tag on, any contact or account id shows the
            // button; otherwise a phone number is needed. A hidden button stays INVISIBLE and
            // holds its slot.
            callButton.setVisibility((this.data.getContact_id() != null || this.data.getAccount_id() != null) ? VISIBLE : INVISIBLE);
        } else {
            callButton.setVisibility(this.data.getPhoneNumber() != null ? VISIBLE : INVISIBLE);
        }

    }
}
