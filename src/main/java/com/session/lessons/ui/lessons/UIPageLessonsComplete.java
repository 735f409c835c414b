/*
 * Shows the user's passed lesson sections as a list and opens a lesson card with an audio player
 * when a lesson row is tapped. On attach, and whenever the lessons request reports success, setup
 * rebuilds the list from the cached lessons data: a numbered section header, the section item,
 * then its lessons grouped under level headers. ClickCallback sends a tapped lesson down one path:
 * it does nothing when blocked, resumes a running test, opens slides, or builds a player from a
 * Param. When the lesson has no audio link yet, the link is fetched on demand and written back
 * into the item, so a later press of the start-test button runs the test.
 */
package com.session.lessons.ui.lessons;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.session.audio.UIScreenAudio;
import com.session.core.Events;
import com.session.core.api.RequestDynamic;
import com.session.core.data.DataItemNoDataFix;
import com.session.core.data.DataItemTitleCenter;
import com.session.core.dialog.AbstractDialogView;
import com.session.core.dialog.DialogMessage;
import com.session.core.dialog.ICallbackError;
import com.session.core.dialog.ICallbackResult;
import com.session.core.dialog.ProgressDialogView;
import com.session.core.interfaces.IAudioHelper;
import com.session.core.interfaces.IBillingHelper;
import com.session.core.interfaces.ISubscriptionHelper;
import com.session.core.interfaces.Param;
import com.session.core.ui.ResourceImageLayout;
import com.session.core.ui.shell.nav.BaseScreen;
import com.session.core.ui.shell.nav.UIBaseNavShell;
import com.session.core.utils.PaintsSessia;
import com.session.core.utils.ViewHelper;
import com.session.lessons.LessonHelper;
import com.session.lessons.SlidesAudioLauncher;
import com.session.lessons.api.lessons.LessonsApi;
import com.garraria.CharsStyler;
import com.garraria.EventsUtils;
import com.garraria.RealSizes;
import com.garraria.ScreenUtils;
import com.garraria.modules.Helpers;
import com.garraria.recycle.UIArrayRecycle;
import com.garraria.shorts.LPR;
import com.garraria.updater.DataResultDynamic;
import com.garraria.updater.Request;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class UIPageLessonsComplete extends BaseScreen {

    /**
     * Gets a whole new adapter array on each setup call.
     */
    UIArrayRecycle listView;

    public UIPageLessonsComplete(Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);

        listView = new UIArrayRecycle(context);
        listView.setOnlyChangeAll(true);
        addView(listView, LPR.create().get());
        // The listener is one static instance shared by every page, so it takes everything it
        // needs from the tapped item and its view, not from this page.
        listView.setOnItemClick(ClickCallback);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Rebuilding on every attach means that coming back to this page shows the cache as it is
        // now.
        setup();
    }

    private void setup() {
        // Builds the flat row list in display order: title rows and data items mixed, with
        // ClickCallback acting only on the data items.
        ArrayList<Object> array = new ArrayList<>();

        if (LessonsApi.Lessons.hasCache()) {
            boolean isCompleted = false;
            int sectioncount = 0;
            // The counter rises for every section, passed or not, so each header shows the
            // section's position in the full list; for example, sections not passed, passed,
            // passed give the headers SECTION 2 and SECTION 3.
            for (DataResultDynamic.DataItemDynamic section : ((DataResultDynamic) LessonsApi.Lessons.getCacheData()).createList("id", "sectionList", LessonsApi.SubtypeSection)) {
                sectioncount++;
                if (!section.getBoolean(false, "isPassed")) {
                    continue;
                }

                array.add(new DataItemTitleCenter(CharsStyler.create().appendBold(ScreenUtils.getStr("lessons_section").toUpperCase() + " " + sectioncount, 16, 0xff9266E4).get()));
                // ClickCallback acts only on items whose subtype is one of the two lesson
                // subtypes, so tapping this row does nothing unless its subtype is one of them.
                array.add(section);

                // The level starts at 0 while a missing level reads as 1, so the first lesson gets
                // a header unless its level is 0. A header is added on each change, not once per
                // level, so levels 1, 1, 2, 1 give three headers: 1, 2, 1.
                int level = 0;
                for (DataResultDynamic.DataItemDynamic lesson : section.createList("id", "lessonList", LessonsApi.SubtypeLesson)) {
                    int newlevel = lesson.getInteger(1, "level");
                    if (newlevel != level) {
                        array.add(new DataItemTitleCenter(CharsStyler.create().appendBoldWithSize(ScreenUtils.getStr("level").toUpperCase() + " " + newlevel, 14).get()));
                        level = newlevel;
                    }
                    array.add(lesson);
                }
                isCompleted = true;
            }

            // Reached with the flag still false only when the cache holds no passed section, so
            // the user sees a message instead of an empty list.
            if (!isCompleted)
                array.add(new DataItemNoDataFix(ScreenUtils.getStr("no_completed_lessons")));
        } else {
            // With no cache at all, the placeholder is built with no message text.
            array.add(new DataItemNoDataFix());
        }
        listView.setAdapter(array);
    }

    @Override
    public void handle(@NotNull Integer eventId, Object o) {
        // Other events are ignored, so only a successful lessons load refreshes the list.
        if (LessonsApi.Lessons.hasOKEvent(eventId))
            setup();
    }

    @NotNull
    @Override
    public String getInAppUrl() {
        return "/lessons/completed";
    }

    public static final UIArrayRecycle.ItemClickListener ClickCallback = new UIArrayRecycle.ItemClickListener() {
        @Override
        public void onClick(final View view, int index, final Object object) {
            // Title rows and placeholders are not dynamic items, so taps on them end here.
            if (!(object instanceof DataResultDynamic.DataItemDynamic)) return;

            final DataResultDynamic.DataItemDynamic data = (DataResultDynamic.DataItemDynamic) object;

            if (data.subtype.equals(LessonsApi.SubtypeLesson) || data.subtype.equals(LessonsApi.SubtypeLessonItem)) {
                // The checks run in priority order: a blocked lesson does nothing, a test in
                // progress resumes before anything else, and lessons with slides skip the audio
                // card entirely.
                LessonHelper.ETestState state = LessonHelper.INSTANCE.getTestState(data);

                if (state == LessonHelper.ETestState.Blocked)
                    return;

                if (state == LessonHelper.ETestState.TestInProcess) {
                    // Passes false here, while the start-test button on the card passes true.
                    LessonHelper.INSTANCE.tryRunTest(view.getContext(), data, false);
                    return;
                }

                if (data.getLength(0, "slides") > 0) {
                    SlidesAudioLauncher.SlidesAudio(view.getContext(), data, null);
                    return;
                }

                // The url stays null when the item has no audioLink; the card then gets an audio
                // retriever instead of a url.
                String url = null;
                if (data.getString(null, "audioLink") != null)
                    url = LessonHelper.INSTANCE.getAudioUrl(data);

                CharsStyler text = CharsStyler.create();
                // For level 2 and number 5 this gives a size-12 bold line such as "Level 2, Lesson
                // 5", with the name on the next line. A missing level or number reads as 1, and a
                // missing name as empty.
                text.appendBoldWithSize(ScreenUtils.getStr("level") + " " + data.getInteger(1, "level") + ", " + ScreenUtils.getStr("lesson") + " " + data.getInteger(1, "number"), 12);
                text.append("\n" + data.getString("", "name"));

                Param param = new Param(ScreenUtils.getStr("lessons_title"), text.get(), null, url);
                param.setCustomInAppUrl("/lessons/" + data.getInteger(0, "id"));
                param.setHasRepeatButton(false);
                param.setHasImageShadow(true);
                param.setAutoplay(false);
                if (url == null) {
                    param.setAudioRetriver(new Function1<Function1<? super String, Unit>, Unit>() {
                        @Override
                        public Unit invoke(final Function1<? super String, Unit> listener) {
                            // Fetches this lesson's audio by id behind a progress dialog; the
                            // result goes to the listener only when it carries an audioLink.
                            ProgressDialogView.send(view.getContext(), null, LessonsApi.LessonAudio,
                                    Request.Args(data.getInteger(0, "id")), new ICallbackResult<DataResultDynamic>() {
                                        @Override
                                        public void onComplete(DataResultDynamic result) {
                                            if (result.getString(null, "audioLink") != null) {
                                                String url = LessonHelper.INSTANCE.getAudioUrl(result);
                                                // Storing the url back into the tapped item means
                                                // later taps on the row, and the start-test button,
                                                // find a link and skip this fetch.
                                                data.setString(url, "audioLink");
                                                listener.invoke(url);
                                            } else {
                                                DialogMessage.show(view.getContext(), ScreenUtils.getStr("learning"), ScreenUtils.getStr("error"));
                                            }
                                        }
                                    }, new ICallbackError<DataResultDynamic>() {
                                        @Override
                                        public void onError(AbstractDialogView dialog, Request.Response<DataResultDynamic> error) {
                                            // A 402 response hides the progress dialog and opens
                                            // the no-sessions subscription dialog for lessons; any
                                            // exception from the billing lookup is swallowed. This
                                            // handler does nothing for other errors.
                                            if (error != null && error.data.code_raw == 402) {
                                                dialog.hide();
                                                try {
                                                    Helpers.get(IBillingHelper.class).getSubscriptionHelper().dialogNoSessions(ISubscriptionHelper.EType.ForLessons);
                                                } catch (Exception e) {
                                                }
                                            }
                                        }
                                    });
                            return null;
                        }
                    });
                }

                param.setButton(ScreenUtils.getStr("lessons_start_test"));
                param.setButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        // While the item has no link, a press only fetches the audio and hands the
                        // link to the enclosing UIScreenAudio, if one is found. The test starts on
                        // a later press, once the fetch has stored audioLink.
                        if (data.getString(null, "audioLink") == null) {
                            // The retriever is set only when the item had no url as the card was
                            // built.
                            if (param.getAudioRetriver() != null) {
                                param.getAudioRetriver().invoke(new Function1<String, Unit>() {
                                    @Override
                                    public Unit invoke(String link) {
                                        UIScreenAudio screen = ViewHelper.SearchParent(UIScreenAudio.class, view);
                                        if (screen != null)
                                            screen.getAudioRetrieverResult().invoke(link);
                                        return null;
                                    }
                                });
                            }
                            return;
                        }
                        LessonHelper.INSTANCE.tryRunTest(view.getContext(), data, true);
                    }
                });
                param.setButtonColor(0xff31A60A);

                RelativeLayout back;
                try {
                    // If creating the player fails, a bare layout takes its place, so the price
                    // label and the content event still go ahead.
                    back = (RelativeLayout) Helpers.get(IAudioHelper.class).createPlayer(view.getContext(), param);
                } catch (Exception e) {
                    e.printStackTrace();
                    back = new RelativeLayout(view.getContext());
                }

                TextView price = new TextView(view.getContext());
                PaintsSessia.SetText(price, 12, 0xffEACB59);
                price.setGravity(Gravity.CENTER_VERTICAL);

                // Free lessons show a "free" price with no coin icon, sitting 16 from the right
                // edge.
                if (data.getBoolean(false, "isFree")) {
                    price.setPadding(0, 0, RealSizes.d16, 0);

                    CharsStyler text2 = CharsStyler.create(ScreenUtils.getStr("lessons_price").toUpperCase() + " ");
                    text2.appendBoldWithSize("" + ScreenUtils.getStr("lessons_price_free"), 16);
                    price.setText(text2.get());

                    back.addView(price, LPR.create(LPR.WRAP.intValue(), RealSizes.d30)
                            .marginTop(RealSizes.d5).right().get());

                } else {
                    ResourceImageLayout back2 = new ResourceImageLayout(view.getContext());
                    back.addView(back2, LPR.create(RealSizes.d30, RealSizes.d30)
                            .marginTop(RealSizes.d10).marginRight(RealSizes.d16).right().get());
                    back2.setResource("sessia_balance_png", false);

                    // The wider right padding keeps the text clear of the icon: 30 wide plus a 16
                    // margin is 46, inside the 60 of padding.
                    price.setPadding(0, 0, RealSizes.d60, 0);

                    IBillingHelper helper = Helpers.get(IBillingHelper.class);
                    // Without a billing helper, the icon keeps its default visibility and no price
                    // text is set.
                    if (helper != null) {
                        final RequestDynamic request = helper.getPriceListApi();
                        // A cached price is shown at once; otherwise the icon is hidden, so it
                        // never shows without a number beside it.
                        if (request.hasCache()) {
                            CharsStyler text3 = CharsStyler.create(ScreenUtils.getStr("lessons_price").toUpperCase() + " ");
                            text3.appendBoldWithSize("" + request.getCacheData().getInteger(0, "lesson"), 16);
                            price.setText(text3.get());
                            back2.setVisibility(View.VISIBLE);
                        } else
                            back2.setVisibility(View.INVISIBLE);

                        // The price list is requested even when cached. On success, the text is
                        // rebuilt from the request's cache rather than from the response, and
                        // errors leave whatever was shown before.
                        request.SendWithCallback(new Request.ResponseCallback<DataResultDynamic>() {
                            @Override
                            public void onSuccess(Request.Response<DataResultDynamic> response) {
                                CharsStyler text = CharsStyler.create(ScreenUtils.getStr("lessons_price").toUpperCase() + " ");
                                text.appendBoldWithSize("" + request.getCacheData().getInteger(0, "lesson"), 16);
                                price.setText(text.get());
                                back2.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onError(Request.Response<DataResultDynamic> response) {
                            }
                        });
                    }
                    back.addView(price, LPR.create(LPR.WRAP.intValue(), RealSizes.d30)
                            .marginTop(RealSizes.d10).right().get());
                }

                // Tagged like the result screen, and handed to the shell through the content event
                // instead of being added to this page.
                back.setTag(UIBaseNavShell.IgnoreStack);
                EventsUtils.Event(Events.INSTANCE.getToContentUI(), back);
            }
        }
    };
}
