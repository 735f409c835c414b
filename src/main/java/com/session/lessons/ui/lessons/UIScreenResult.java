/*
 * Builds the screen shown after a lesson test: a passed or not-passed title, an image, the points
 * gained or lost, one star per possible answer, and a countdown to the next try after a failure.
 * The Create factories wrap construction, so any exception is logged and an error screen is
 * returned instead. Values start from the result data and the caller's arguments. When no rating
 * is given, the lesson is looked up by id in the cached lessons, and its stored rating, last
 * attempt and next try date replace them. In the client app, a bottom button either goes back or
 * retakes the test.
 */
package com.session.lessons.ui.lessons;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.session.core.AppConst;
import com.session.core.AppType;
import com.session.core.Events;
import com.session.core.interfaces.ICoreUiHelperKt;
import com.session.core.interfaces.IUICountDown;
import com.session.core.ui.ResourceImageLayout;
import com.session.core.ui.UIScreenError;
import com.session.core.ui.shell.DataShellIcon;
import com.session.core.ui.shell.nav.BaseScreen;
import com.session.core.ui.shell.nav.IScreenGetUrl;
import com.session.core.ui.shell.nav.UIBaseNavShell;
import com.session.core.ui.shell.nav.UIButtonMigration;
import com.session.lessons.LessonHelper;
import com.session.lessons.LessonsResourceIds;
import com.session.lessons.api.lessons.LessonsApi;
import com.garraria.CharsStyler;
import com.garraria.EventsUtils;
import com.garraria.Logger;
import com.garraria.Paints;
import com.garraria.RealSizes;
import com.garraria.ScreenUtils;
import com.garraria.shorts.LPL;
import com.garraria.shorts.LPR;
import com.garraria.ui.ImageLayout;
import com.garraria.updater.DataResultDynamic;
import com.garraria.strings.TextUtils2;

import java.util.ArrayList;
import java.util.Date;

public class UIScreenResult extends BaseScreen implements IScreenGetUrl {

    /**
     * Passing no rating makes the constructor look the lesson up in the cache; only a found lesson
     * enables a retake from this screen.
     */
    public static View Create(Context context, Integer idLesson, DataResultDynamic data) {
        try {
            return new UIScreenResult(context, idLesson, data, null, null, null);
        } catch (Exception e) {
            Logger.send(e);
            return new UIScreenError(context);
        }
    }

    /**
     * With a rating given, the cache lookup is skipped, so the lesson stays null and the retake
     * button just requests back.
     */
    public static View Create(Context context, Integer idLesson, DataResultDynamic data, Integer rating, Integer maxrating, Date next) {
        try {
            return new UIScreenResult(context, idLesson, data, rating, maxrating, next);
        } catch (Exception e) {
            Logger.send(e);
            return new UIScreenError(context);
        }
    }

    private UIScreenResult(Context context, Integer idLesson, DataResultDynamic data, Integer rating, Integer maxrating, Date next) {
        super(context);
        setTag(UIBaseNavShell.IgnoreStack);

        this.idLesson = idLesson;
        this.data = data;

        setBackgroundColor(Color.WHITE);

        frame = new RelativeLayout(context);
        // The bottom margin reserves room for the button added later at the bottom; the space
        // stays empty when the app is not a client.
        addView(frame, LPR.create().margins(0, 0, 0, AppConst.HeightButton).get());

        linear = new LinearLayout(context);
        linear.setOrientation(LinearLayout.VERTICAL);
        frame.addView(linear, LPR.create(LPR.MATCH.intValue(), LPR.WRAP.intValue()).center().get());

        // Defaults when the keys are missing: 0 correct answers and not passed.
        Integer countanswers = data.getInteger(0, LessonsApi.rightAnswerCount);
        boolean isPassed = data.getBoolean(false, LessonsApi.isPassed);

        TextView title = new TextView(context);
        title.setGravity(Gravity.CENTER_HORIZONTAL);
        Paints.SetText(title, "OpenSans-Regular.ttf", 22, 0xff9266E4);
        linear.addView(title, LPL.createWrap().gravity(Gravity.CENTER_HORIZONTAL).get());

        ResourceImageLayout image = new ResourceImageLayout(context);
        linear.addView(image, LPL.create(RealSizes.d140, RealSizes.d140).margins(0, RealSizes.d10).gravity(Gravity.CENTER_HORIZONTAL).get());
        if (rating == null) {
            DataResultDynamic.DataItemDynamic item = null;
            if (LessonsApi.Lessons.hasCache()) {
                // Walks every section's lessonList for the lesson whose id equals idLesson; a
                // missing id reads as 0, and a null idLesson never matches.
                item = ((DataResultDynamic) LessonsApi.Lessons.getCacheData()).searchItem("sectionList", "{index}", "lessonList", new DataResultDynamic.ItemFilter() {
                    @Override
                    public boolean isFind(DataResultDynamic.DataItemDynamic item, DataResultDynamic.IterateControl control) {
                        return item.getInteger(0, "id").equals(idLesson);
                    }
                });
            }
            if (item != null) {
                this.lesson = item;
                rating = item.getInteger(0, "rating");
                // The last-attempt values override the result data; isPassed keeps the result
                // data's value when the lesson has no last attempt.
                countanswers = item.getInteger(rating, "lastAttempt", "countCorrectAnswers");
                maxrating = item.getInteger(maxrating, "maxrating");
                // "yyyy-MM-dd'T'HH:mm:ssZ"
                next = item.getDate("yyyy-MM-dd'T'HH:mm:ssZ", "nextTryDate");
                isPassed = item.getBoolean(isPassed, "lastAttempt", "isPassed");
            } else {
                // With no lesson found, rating 0 hides the bonus line, and maxrating stays null,
                // so no stars are drawn.
                rating = 0;
            }
        }

        if (AppType.getCurrent().isClient()) {
            UIButtonMigration button = new UIButtonMigration(context);
            button.setColor(0xff31A60A);

            button.setText(isPassed ? ScreenUtils.getStr("ok").toUpperCase() : ScreenUtils.getStr("lesson_test_retake"));
            addView(button, LPR.createMW().bottom().get());

            // A final copy for the click listener, since isPassed is reassigned above.
            final boolean isPassedFinal = isPassed;
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isPassedFinal) {
                        EventsUtils.Event(Events.INSTANCE.getRequestBack());
                    } else {
                        // The lesson is set only when the cache lookup found it, so a retake
                        // without it falls back to going back.
                        if (lesson != null) {
                            LessonHelper.INSTANCE.tryRunTest(getContext(), lesson, false);
                        } else {
                            EventsUtils.Event(Events.INSTANCE.getRequestBack());
                        }
                    }
                }
            });
        }

        image.setResource("baba_lucky_png", false);

        if (isPassed) {
            title.setText(ScreenUtils.getStr("lessons_results_passed"));
        } else
            title.setText(ScreenUtils.getStr("lessons_results_nopassed"));

        // A zero rating adds no bonus line at all.
        if (rating != 0) {
            TextView title2 = new TextView(context);
            title2.setGravity(Gravity.CENTER_HORIZONTAL);
            Paints.SetText(title2, "OpenSans-Regular.ttf", 22, 0xff9266E4);
            linear.addView(title2, LPL.createWrap().margins(0, RealSizes.d10)
                    .gravity(Gravity.CENTER_HORIZONTAL).get());


            // Positive ratings get an explicit plus in green, as in "+3" with the plural form for
            // 3. Negative ones carry their own minus sign in red, as in "-2".
            if (rating > 0) {
                title2.setText(CharsStyler.create(ScreenUtils.getStr("lessons_results_bonus_plus"))
                        .append("\n")
                        .append("+" + rating + " " + TextUtils2.plurals(rating,
                                ScreenUtils.getStr("points_count_1x"),
                                ScreenUtils.getStr("points_count_2x"),
                                ScreenUtils.getStr("points_count_5x")), 0xff62B157).get());
            } else {
                title2.setText(CharsStyler.create(ScreenUtils.getStr("lessons_results_bonus_minus"))
                        .append("\n")
                        .append("" + rating + " " + TextUtils2.plurals(rating,
                                ScreenUtils.getStr("points_count_1x"),
                                ScreenUtils.getStr("points_count_2x"),
                                ScreenUtils.getStr("points_count_5x")), 0xffD55745).get());

            }
        }

        if (maxrating != null) {
            LinearLayout linear3 = new LinearLayout(context);
            linear.addView(linear3, LPL.createWrap().margins(0, RealSizes.d30)
                    .gravity(Gravity.CENTER_HORIZONTAL).get());

            // One star per possible answer, filled in order; with maxrating 5 and countanswers 3,
            // stars 0 to 2 are green and 3 to 4 are red.
            for (int i = 0; i < maxrating; i++) {
                ImageLayout rating_item = new ImageLayout(context);
                rating_item.is_clear_on_detach = false;
                rating_item.setOpaque(false);
                rating_item.Set(countanswers > i ? LessonsResourceIds.star_green : LessonsResourceIds.star_red, false);
                linear3.addView(rating_item, LPL.create(RealSizes.d40, RealSizes.d35).get());
            }
        }


        // The countdown is shown only after a failed attempt with a known next try date.
        if (!isPassed && next != null) {
            IUICountDown countdown = ICoreUiHelperKt.getCoreUi().createUICountDown(getContext());
            countdown.setDate(next, true);

            TextView subTitle = new TextView(context);
            Paints.SetText(subTitle, "OpenSans-Regular.ttf", 14, 0xff000000);
            subTitle.setText(ScreenUtils.getStr("lessons_results_next_try"));
            linear.addView(subTitle, LPL.createWrap().margins(0, RealSizes.d30)
                    .gravity(Gravity.CENTER_HORIZONTAL).get());

            linear.addView(countdown, LPL.createWrap().margins(0, RealSizes.d10)
                    .gravity(Gravity.CENTER_HORIZONTAL).get());
        }
    }

    @Override
    public ArrayList<DataShellIcon> getIcons() {
        return null;
    }


    @Override
    public CharSequence getTitle() {
        return ScreenUtils.getStr("lessons_results");
    }


    RelativeLayout frame;
    Integer idLesson;
    /**
     * Stays null unless the cache lookup in the constructor found the lesson; the retake button
     * depends on it.
     */
    DataResultDynamic.DataItemDynamic lesson;
    DataResultDynamic data;
    LinearLayout linear;

    @Override
    public String getInAppUrl() {
        // Built by string concatenation, so idLesson 12 gives "/lessons/12/test/result", and a
        // null id gives "/lessons/null/test/result".
        return "/lessons/" + idLesson + "/test/result";
    }

    @Override
    public String getInAppContent() {
        return null;
    }

    @Override
    public String getInAppName() {
        return null;
    }

    @Override
    public boolean canNavigateToInAppUrl() {
        return false;
    }

    /**
     * Ignores every event, so the screen never refreshes after it is built.
     */
    @Override
    public void handle(Integer code, Object data) {

    }
}
