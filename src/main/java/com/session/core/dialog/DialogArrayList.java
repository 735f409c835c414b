/*
 * Shows a dialog whose content is a recycler list inside a frame, optionally with a search field
 * above it that filters items by a case-insensitive substring match against each item's toString.
 * Show creates, fills and displays the dialog in one call, and Search walks up a view's ancestors
 * to find the dialog that contains it. The frame and list are created by getContentView while the
 * base constructor runs, so they already exist when setData or setDataFiltered is called
 * afterwards. The bundle hooks are empty, so nothing is saved or restored.
 */
package com.session.core.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.session.core.AppConst;
import com.session.core.ui.UIEditor;
import com.garraria.RealSizes;
import com.garraria.ScreenUtils;
import com.garraria.recycle.UIArrayRecycle;
import com.garraria.shorts.LPR;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class DialogArrayList extends AbstractTitleDialogView {
    /**
     * Holds the list and, after setDataFiltered, the search editor as well.
     */
    RelativeLayout frame;
    UIArrayRecycle listView;

    /**
     * Stays null unless setDataFiltered has been called.
     */
    UIEditor editSearch;
    int listHeight;

    public DialogArrayList(Context context) {
        super(context);
    }

    public static DialogArrayList Show(Context ctx, CharSequence strTitle, List ar, int listHeight) {
        DialogArrayList al = new DialogArrayList(ctx);
        al.setTitle(strTitle);
        al.setData(ar, listHeight);

        al.show();
        return al;
    }

    /**
     * Starts from the view's parent, not the view itself, and returns null once it reaches a
     * parent that is not a View or a detached view.
     */
    public static DialogArrayList Search(View view) {
        ViewParent parent = view.getParent();
        if (parent == null) return null;

        if (parent instanceof DialogArrayList) {
            return (DialogArrayList) parent;
        }

        if (parent instanceof View) {
            return Search((View) parent);
        }

        return null;
    }

    @Override
    public void createDialogBundle(Bundle bundle) {

    }

    @Override
    public void setDialogBundle(Bundle bundle) {

    }

    /**
     * Runs from the base constructor. Because these fields have no initializers, the values
     * assigned here survive this class's own construction.
     */
    @Override
    public View getContentView() {
        frame = new RelativeLayout(getContext());

        listView = new UIArrayRecycle(getContext());
        frame.addView(listView, LPR.create().get());
        return frame;
    }

    public UIArrayRecycle getListView() {
        return listView;
    }

    @Override
    public void handle(@NotNull Integer eventID, Object object) {
        super.handle(eventID, object);
    }

    /**
     * Replaces the list's layout params with a fixed height and a d5 top margin, then hands the
     * raw list to the adapter.
     */
    public void setData(List ar, int listHeight) {
        this.listHeight = listHeight;

        // only list
        listView.setLayoutParams(LPR.create(listHeight).marginTop(RealSizes.d5).get());
        listView.setEnabled(false);
        listView.setAdapter(ar);
    }

    public void setDataFiltered(List ar, int listHeight) {
        this.listHeight = listHeight;

        editSearch = new UIEditor(getContext());
        editSearch.setupAccentColors();
        editSearch.setHintText(ScreenUtils.getStr("search"));

        // The editor cannot take focus during its first 100 ms, so it doesn't grab focus as soon
        // as it is added.
        editSearch.setFocusable(false);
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
                // A query that is only whitespace counts as empty and removes the filter, showing
                // all items again.
                String query = charSequence.toString().trim();
                if (query.length() == 0) query = null;

                if (query == null) listView.setFilter(null);
                else {
                    // The query is lowercased once per change and captured by the filter. For
                    // example, "  Ab " becomes "ab", which matches an item whose text is "CAB
                    // item".
                    String lowerQuery = query.toLowerCase();
                    listView.setFilter(new UIArrayRecycle.ItemFilter() {
                        @Override
                        public boolean isFilterOk(List ar, Object item) {
                            // Matching relies on each item's toString, so items need a meaningful
                            // text form to be found.
                            String itemText = item.toString().toLowerCase();
                            if (itemText.contains(lowerQuery)) return true;
                            return false;
                        }
                    });
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // The editor sits at the top of the frame. The list's top margin equals the editor height
        // plus the editor's top margin, so the list starts below the search box.
        frame.addView(editSearch, LPR.create(AppConst.HeightEditor).margins(RealSizes.d16, RealSizes.d5, RealSizes.d16).get());

        // only list
        listView.setLayoutParams(LPR.create(listHeight).marginTop(AppConst.HeightEditor + RealSizes.d5).get());
        // Same list setup as setData, but the top margin also clears the editor added above.
        listView.setEnabled(false);
        listView.setAdapter(ar);
    }

    /**
     * Forwards the listener to the list, so it must be called after construction, once the list
     * exists.
     */
    public void setOnItemClick(UIArrayRecycle.ItemClickListener onItemClick) {
        listView.setOnItemClick(onItemClick);
    }
}
