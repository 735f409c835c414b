/*
 * Shows a custom view as a full-screen dialog built on a DialogFragment. show() wraps the view in
 * the nested Dialog, or queues it in the activity cache while a captcha dialog is open so
 * showAllWaitingDialogs can show it later. Dialog.onCreateView places the view, centred, over a
 * tinted backdrop, animates it in, and records both in shared static lists. Closing goes through
 * Dialog.dismiss, which waits for the opening animation, animates out, then removes the fragment.
 * onHide delivers the close callback exactly once per view, whichever of detach, destroy or hide
 * reaches it first.
 */
package com.session.core.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.session.core.BaseApp;
import com.session.core.R;
import com.session.core.activity.BaseActivity;
import com.session.core.activity.SystemBarColorsManager;
import com.session.core.interfaces.IGeetestHelper;
import com.session.core.ui.shell.nav.UINavShell;
import com.garraria.AnimationUtils;
import com.garraria.EventHooks;
import com.garraria.EventsUtils;
import com.garraria.HistoryHelper;
import com.garraria.Logger;
import com.garraria.RealSizes;
import com.garraria.modules.Helpers;
import com.garraria.shorts.LPR;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

public abstract class AbstractDialogView extends EventsUtils.BindedRelativeLayout {

    /**
     * Key in the activity's cache map for the list of views queued by show() while a captcha
     * dialog is open.
     */
    private static String keyCacheDialogs = "keyCacheDialogs";

    /**
     * Fragment created by show(); set back to null by hide() and hideWithoutAnim().
     */
    Dialog dialog;

    boolean hasAnimation = true;

    /**
     * Backdrop colour in ARGB: black with alpha 0x77 out of 0xFF, so about 47% opaque.
     */
    int colorBack = 0x77000000;

    /**
     * When true, neither a tap outside the content nor the back key closes the dialog.
     */
    boolean lockBack = false;

    ICloseCallback callback;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching from the window counts as hiding, so the close callback still fires when the
        // fragment goes away without hide().
        onHide();
    }

    protected void onHide() {
        // The guard flag is never reset, so the callback and the nav-shell teardown run at most
        // once for each view instance.
        if (onhidecalled) return;
        onhidecalled = true;
        if (callback != null) {
            callback.onClose();
        }
        // Only direct children are checked; a UINavShell nested deeper is not destroyed here.
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View chld = getChildAt(i);
            if (chld instanceof UINavShell) {
                ((UINavShell) chld).onDestroy();
            }
        }
    }

    public AbstractDialogView(Context context) {
        super(context);
        HistoryHelper.addAny(this);
    }

    /**
     * Receives the fragment arguments in Dialog.onCreateView, after createBundle has filled them.
     */
    public abstract void setBundle(Bundle bundle);

    /**
     * Called from Dialog.newInstance to write subclass state into the fragment arguments next to
     * "className".
     */
    public abstract void createBundle(Bundle bundle);

    public static class Dialog extends DialogFragment {

        /**
         * Shared by every dialog: onCreateView adds each open frame and view, and onDestroy and
         * destroy remove them.
         */
        public static final ArrayList<View> AllWindows = new ArrayList<>();
        public static final ArrayList<AbstractDialogView> AllUI = new ArrayList<>();

        public SystemBarColorsManager systemBarColorsManager;
        AbstractDialogView ui;
        RelativeLayout frame;

        /**
         * Only newInstance sets ui. A Dialog that the framework rebuilds from saved state has ui
         * null, and onCreateView and onResume then dismiss it.
         */
        public static Dialog newInstance(AbstractDialogView ui, String className) {
            Dialog dialogFragment = new Dialog();
            dialogFragment.ui = ui;
            Bundle args = new Bundle();
            args.putString("className", className);
            ui.createBundle(args);
            dialogFragment.setArguments(args);
            dialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme);
            return dialogFragment;
        }

        /**
         * Set by the first full dismiss so later calls during the exit animation do nothing.
         */
        boolean isDismissing = false;

        /**
         * Hides the backdrop and view at once, then posts the real removal to the view's message
         * queue so it runs after the current frame's work.
         */
        private void postDismiss() {
            if (back != null) {
                back.clearAnimation();
                back.setVisibility(View.INVISIBLE);
                back = null;
            }
            if (ui != null) {
                ui.clearAnimation();
                ui.setVisibility(View.INVISIBLE);
                ui.post(new Runnable() {
                    @Override
                    public void run() {
                        superDismiss();
                    }
                });
            } else {
                superDismiss();
            }
        }

        View back;

        @Override
        public void dismiss() {
            try {
                // Closing is deferred until the opening animation has finished
                if (isStartAnimation) {
                    isNeedCloseAfterStartAnimation = true;
                    return;
                }
                // A dismiss made during the opening animation is replayed by the animation's end
                // callback once isStartAnimation is false.
                if (isDismissing) {
                    return;
                }
                isDismissing = true;
                if (ui != null) {
                    if (ui.hasAnimation) {
                        if (back != null) {
                            AnimationUtils.fadeout(back, 250);
                        }
                        // Backdrop fades in 250 ms and the view slides up over 300 ms, so
                        // postDismiss runs after both. Example: dismiss at t=0 leaves the fragment
                        // in place until about t=300 plus one posted message.
                        AnimationUtils.to_up_and_hide(ui, 300, RealSizes.d10, true, new AnimationUtils.EndCallback() {
                            @Override
                            public void onEnd() {
                                postDismiss();
                            }
                        });
                    } else {
                        postDismiss();
                    }
                } else {
                    superDismiss();
                }
            } catch (Exception ignored) {
                Logger.send(ignored, "DialogDismiss");
            }
        }

        void superDismiss() {
            try {
                // dismissAllowingStateLoss does not throw after the activity has saved its state;
                // plain dismiss is tried only if it still fails.
                super.dismissAllowingStateLoss();
            } catch (Exception ignored2) {
                try {
                    super.dismiss();
                } catch (Exception ignored) {
                    Logger.send(ignored);
                }
            }
        }

        /**
         * Repeats destroy()'s cleanup, so a dialog closed by the framework is also removed from
         * the static lists. The onHide guard keeps both paths from firing the callback twice.
         */
        @Override
        public void onDestroy() {
            try {
                if (frame != null) AllWindows.remove(frame);
                if (ui != null) {
                    AllUI.remove(ui);
                    AbstractTitleDialogViewKtKt.setupBackgrounds(ui);
                }
            } catch (Exception ignored) {
                Logger.send(ignored);
            }
            super.onDestroy();
            if (ui != null) {
                ui.onHide();
            }
        }

        /**
         * Cleanup without removing the fragment; hide() calls it and then dismisses.
         */
        public void destroy() {
            try {
                if (frame != null) AllWindows.remove(frame);
                if (ui != null) {
                    AllUI.remove(ui);
                    AbstractTitleDialogViewKtKt.setupBackgrounds(ui);
                }
            } catch (Exception ignored) {
                Logger.send(ignored);
            }
            if (ui != null) {
                ui.onHide();
            }
        }

        /**
         * If the framework fails to attach the dialog, the error is printed and the dialog closes
         * instead of crashing.
         */
        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            try {
                super.onActivityCreated(savedInstanceState);
            } catch (Exception ignored) {
                ignored.printStackTrace();
                dismiss();
            }
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @NonNull
        @Override
        public android.app.Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
            android.app.Dialog dialog = super.onCreateDialog(savedInstanceState);
            // The window's bar manager is used both when the view is created and by later
            // setupStatusBar calls.
            systemBarColorsManager = new SystemBarColorsManager(dialog.getWindow());
            return dialog;
        }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            Bundle arguments = getArguments();
            // A view that already has a parent cannot be added to the new frame, so the dialog
            // closes and an empty view fills the fragment.
            if (ui == null || ui.getParent() != null) {
                dismiss();
                return new View(getActivity());
            }
            ui.setBundle(arguments);
            // isStartAnimation stays true for the 300 ms slide-in, and dismiss defers itself
            // during that time.
            if (ui.hasAnimation) {
                isStartAnimation = true;
                AnimationUtils.fromy_and_show(ui, 300, RealSizes.d10, false, new AnimationUtils.EndCallback() {
                    @Override
                    public void onEnd() {
                        isStartAnimation = false;
                        if (isNeedCloseAfterStartAnimation) {
                            dismiss();
                        }
                    }
                });
            } else {
                isStartAnimation = false;
            }
            try {
                // Drops any earlier entries for this fragment before adding the new frame, so a
                // recreated view is never listed twice.
                if (frame != null) AllWindows.remove(frame);
                AllUI.remove(ui);
            } catch (Exception ignored) {
                Logger.send(ignored);
            }
            frame = new RelativeLayout(getActivity());
            try {
                AllWindows.add(frame);
                AllUI.add(ui);
            } catch (Exception ignored) {
                Logger.send(ignored);
            }
            back = new View(getActivity());
            // The backdrop colour is set after setupBackgrounds, so colorBack is the colour that
            // ends up on the backdrop.
            AbstractTitleDialogViewKtKt.setupBackgrounds(ui);
            back.setBackgroundColor(ui.colorBack);
            frame.addView(
                    back,
                    LPR.create()
                            .get()
            );
            if (ui.hasAnimation) {
                AnimationUtils.fadein(back, 300);
            }
            // Taps on the frame outside the content close the dialog, unless the view is not
            // cancelable or is locked.
            frame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ui != null && ui.isCancelable() && !ui.isLockBack()) {
                        dismiss();
                    }
                }
            });
            // Consume clicks on the content so they do not reach the outside frame
            ui.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            // Size comes from getDialogWidth and getDialogHeight, both WRAP by default, centred in
            // the frame.
            frame.addView(
                    ui,
                    LPR.create(ui.getDialogWidth(), ui.getDialogHeight()).center().get()
            );

            Window dialogWindow = getDialog().getWindow();

            // A transparent window background and no title leave the frame and backdrop as the
            // only visible parts.
            dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogWindow.requestFeature(Window.FEATURE_NO_TITLE);
            // Zero means both the soft-input state and the adjust mode are unspecified, so the
            // window uses its default keyboard behaviour.
            dialogWindow.setSoftInputMode(0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // Layout-fullscreen flags let the backdrop extend under the status and navigation
                // bars.
                dialogWindow.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                );
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                dialogWindow.setStatusBarColor(Color.TRANSPARENT);
                dialogWindow.setNavigationBarColor(Color.TRANSPARENT);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    dialogWindow.setNavigationBarContrastEnforced(false);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    dialogWindow.setNavigationBarDividerColor(Color.TRANSPARENT);
                }
            }
            // Applies the bar icon styles stored earlier by setupStatusBar, or true and true by
            // default.
            systemBarColorsManager.setupStatusBar(ui.isDarkBar, ui.isDarkNavBar);
            return frame;
        }

        @Override
        public void onPause() {
            super.onPause();
        }

        /**
         * Time of the last resume, used by the back-key filter below.
         */
        Long resumed = 0L;

        @Override
        public void onResume() {
            super.onResume();
            if (ui == null) {
                dismiss();
                return;
            }
            resumed = System.currentTimeMillis();
            if (getDialog() != null) {
                getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            try {
                                // Ignore a back press that arrives right after resuming
                                if (event.getAction() == KeyEvent.ACTION_UP) {
                                    // Example: resumed at 1000 ms, a key-up at 1200 ms gives 200
                                    // and is ignored, while one at 1400 ms gives 400 and closes
                                    // the dialog.
                                    if (System.currentTimeMillis() - resumed > 300) {
                                        if (ui != null && ui.isCancelable() && !ui.isLockBack()) {
                                            dismiss();
                                        }
                                    }
                                }
                            } catch (Exception ignored) {
                                Logger.send("ErrorDialog", ignored, getArguments().getString("className"));
                                dismiss();
                            }
                            // Every back event is consumed, so the activity never sees back
                            // presses while the dialog is open.
                            return true;
                        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                            // Volume keys are passed to the current activity only when it is a
                            // BaseActivity; otherwise false lets the system handle them.
                            Activity activity = BaseApp.getCurrentActivity();
                            if (activity != null && activity instanceof BaseActivity) {
                                return activity.onKeyDown(keyCode, event);
                            }
                        }
                        return false;
                    }
                });
            }
        }

        /**
         * Shared between onCreateView's animation callback and dismiss to defer a close requested
         * during the opening animation.
         */
        boolean isStartAnimation = false;
        boolean isNeedCloseAfterStartAnimation = false;


    }

    /**
     * Returns false when the view is queued or an exception is thrown, and true otherwise. True is
     * also returned when the activity is finishing and no dialog is added.
     */
    public boolean show() {
        IGeetestHelper captchaHelper = Helpers.get(IGeetestHelper.class);
        // While a captcha dialog is open, queue this dialog to be shown later
        if (captchaHelper != null && captchaHelper.hasCaptchaDialogFor(getContext())) {
            // This branch needs the context to be a BaseActivity; the cast sits outside the try
            // block below.
            BaseActivity activity = (BaseActivity) getContext();
            ArrayList<AbstractDialogView> queuedDialogs = (ArrayList<AbstractDialogView>) activity.getCaches().get(keyCacheDialogs);
            if (queuedDialogs == null) {
                queuedDialogs = new ArrayList<>();
                activity.getCaches().put(keyCacheDialogs, queuedDialogs);
            }
            queuedDialogs.add(this);
            return false;
        }
        try {
            FragmentActivity fragmentActivity = (FragmentActivity) getContext();
            if (fragmentActivity != null && !fragmentActivity.isFinishing()) {
                // The canonical class name goes into the arguments, where the back-key error log
                // reads it.
                dialog = Dialog.newInstance(this, this.getClass().getCanonicalName());
                try {
                    // The fragment tag is the class's toString() form, so each subclass gets its
                    // own tag.
                    fragmentActivity.getSupportFragmentManager().beginTransaction().add(dialog, this.getClass().toString()).commitAllowingStateLoss();
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                    // Falls back to DialogFragment.show only if the failed transaction did not add
                    // the fragment; errors from the fallback are dropped.
                    if (!dialog.isAdded()) {
                        try {
                            dialog.show(fragmentActivity.getSupportFragmentManager(), this.getClass().toString());
                        } catch (Exception ignored2) {
                        }
                    }
                }
            }
            return true;
        } catch (Exception ignored) {
            ignored.printStackTrace();
            return false;
        } finally {
            // Runs after every attempt in the try block, successful or not, but not for a queued
            // view, which returns earlier.
            EventHooks.Run(this, EventHooks.OnShowDialog);
        }
    }

    public boolean isLockBack() {
        return lockBack;
    }

    @Override
    public abstract void handle(Integer event, Object data);

    public void hide() {
        if (dialog != null) {
            EventsUtils.Unbind(this);
            // destroy fires onHide and the close callback before dismiss starts the exit
            // animation.
            dialog.destroy();
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Skips the exit animation and the isDismissing guard; list removal then happens only in the
     * fragment's onDestroy.
     */
    public void hideWithoutAnim() {
        if (dialog != null) {
            dialog.postDismiss();
            dialog = null;
        }
    }

    private boolean onhidecalled = false;

    /**
     * Subclasses override this to keep the dialog open on outside taps and the back key.
     */
    public boolean isCancelable() {
        return true;
    }

    public AbstractDialogView setCloseCallback(ICloseCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Builds a view through the first public constructor, which must take just a Context; returns
     * null on any failure.
     */
    private static AbstractDialogView createView(Class<?> className, Context context) {
        try {
            Constructor<?>[] cons = className.getConstructors();
            return (AbstractDialogView) cons[0].newInstance(context);
        } catch (Exception ignored) {
            Logger.send(ignored);
        }
        return null;
    }

    /**
     * Each queued view runs show() again and the list is then emptied. A view that is queued again
     * during this loop is also removed by clear().
     */
    public static void showAllWaitingDialogs(BaseActivity activity) {
        ArrayList<AbstractDialogView> queuedDialogs = (ArrayList<AbstractDialogView>) activity.getCaches().get(keyCacheDialogs);
        if (queuedDialogs != null) {
            for (AbstractDialogView view : queuedDialogs) {
                view.show();
            }
            queuedDialogs.clear();
        }
    }

    /**
     * Boxed flags passed to SystemBarColorsManager.setupStatusBar when the dialog view is created.
     */
    Boolean isDarkBar = true;
    Boolean isDarkNavBar = true;

    /**
     * Stores the flags for a later onCreateView and applies them at once if the dialog window
     * already exists.
     */
    public void setupStatusBar(Boolean isDarkBar, Boolean isDarkNavBar) {
        this.isDarkBar = isDarkBar;
        this.isDarkNavBar = isDarkNavBar;
        if (dialog != null && dialog.systemBarColorsManager != null) {
            dialog.systemBarColorsManager.setupStatusBar(isDarkBar, isDarkNavBar);
        }
    }

    public interface ICloseCallback {
        public void onClose();
    }

    /**
     * Width and height for the centred layout params; subclasses may return a size instead of
     * WRAP.
     */
    public int getDialogWidth() {
        return LPR.WRAP;
    }

    public int getDialogHeight() {
        return LPR.WRAP;
    }

    /**
     * Only takes effect if set before the dialog view is created, since it is read once in
     * onCreateView.
     */
    public void setColorBackground(int color) {
        colorBack = color;
    }

    public void setLockBack(boolean value) {
        lockBack = value;
    }

    public void setHasAnimation(boolean value) {
        hasAnimation = value;
    }

    /**
     * Always returns true; the result of the delayed show() is not reported. The delay is in
     * milliseconds and runs on this view's handler.
     */
    public boolean showDelayed(int delay) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                show();
            }
        }, delay);
        return true;
    }

}
