/*
 * Shows a list backed by a request in a dialog, optionally with a search field above it that
 * filters the list as the user types. getContentView creates the frame and the list, and then
 * setData or setDataFiltered attaches the request, its arguments, the list height and whether the
 * list may update. When the dialog is attached to a window, the list is asked to update, so one of
 * the data setters should run before it is shown.
 */
package com.session.core.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.RelativeLayout;

import com.session.core.AppConst;
import com.session.core.ui.UIEditor;
import com.session.core.ui.UISessionRequestRecycle;
import com.session.core.ui.shell.nav.IScreenFilterKt;
import com.garraria.RealSizes;
import com.garraria.ScreenUtils;
import com.garraria.shorts.LPR;
import com.garraria.updater.IListRequest;
import com.garraria.updater.Request;

import org.jetbrains.annotations.NotNull;

public class DialogRequestList extends AbstractTitleDialogView {
    UIEditor editSearch;
    RelativeLayout frame;
    UISessionRequestRecycle listView;
    IListRequest request;
    Object[] args;
    int listHeight;
    boolean isUpdatable;

    @Override
    public void createDialogBundle(Bundle dialogBundle) {

    }

    @Override
    public void setDialogBundle(Bundle dialogBundle) {

    }

    public DialogRequestList(Context context) {
        super(context);
    }

    @Override
    public View getContentView() {
        frame = new RelativeLayout(getContext());
        listView = new UISessionRequestRecycle(getContext());
        frame.addView(listView, LPR.create().get());
        return frame;
    }

    @Override
    public void handle(@NotNull Integer event, Object info) {
        super.handle(event, info);
    }

    public void setData(IListRequest request, Object[] args, int listHeight, boolean isUpdatable) {
        this.request = request;
        this.args = args;
        this.listHeight = listHeight;
        this.isUpdatable = isUpdatable;
        // The list gets a fixed height, and isUpdatable also controls whether it is enabled.
        listView.setLayoutParams(LPR.create(listHeight).get());
        listView.setEnabled(isUpdatable);
        listView.setData(request, args);
    }

    public void setDataFiltered(IListRequest request, Object[] args, int listHeight, boolean isUpdatable, Object filter) {
        this.listHeight = listHeight;
        // The search editor is created here, not in getContentView, so only the filtered variant
        // has one.
        editSearch = new UIEditor(getContext());
        editSearch.setupAccentColors();
        editSearch.setHintText(ScreenUtils.getStr("search"));
        // focus is enabled with a delay so the keyboard does not pop up on open
        editSearch.setFocusable(false);
        // Focus is enabled again after 100 ms.
        editSearch.postDelayed(new Runnable() {
            @Override
            public void run() {
                editSearch.setFocusable(true);
                editSearch.setFocusableInTouchMode(true);
            }
        }, 100);
        editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // An empty or whitespace-only query is passed to the filter as null.
                String query = charSequence.toString().trim();
                if (query.length() == 0) {
                    query = null;
                }
                IScreenFilterKt.setDefaultFilter(null, listView, query);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        editSearch.setNextAction();
        frame.addView(editSearch, LPR.create(AppConst.HeightEditor).margins(RealSizes.intSize16, 0, RealSizes.intSize16).get());
        // The list is pushed down by the editor's height so the two do not overlap in the
        // RelativeLayout.
        listView.setLayoutParams(LPR.create(listHeight).marginTop(AppConst.HeightEditor).get());

        this.request = request;
        this.args = args;
        this.listHeight = listHeight;
        this.isUpdatable = isUpdatable;
        listView.setEnabled(isUpdatable);
        listView.setData(request, args);
        // request must actually be a Request, or the cast throws. The first update is requested
        // when the list is updatable or there is no cached data for args.
        listView.setHasFirstUpdate(isUpdatable || !((Request) request).hasCache(args));
    }

    public UISessionRequestRecycle getListView() {
        return listView;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs on every attach, using whatever request and args were set before.
        listView.requestUpdate();
    }
}
