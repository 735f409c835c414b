/*
 * Shows a small centered spinner dialog that runs one Request once it is attached to a window,
 * then reacts to that request's success and error events delivered to handle. The static send
 * helpers build the dialog, pass the title, request, arguments and callbacks through setData, and
 * show it. On success the result callback runs and the dialog hides no sooner than 500 ms after
 * the request started. On error the error callback runs and a message dialog appears, offering a
 * repeat for some codes. A 429 instead keeps the spinner up until a captcha result or captcha
 * error event arrives.
 */
package com.session.core.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.session.core.AppConst;
import com.session.core.AppConstKt;
import com.session.core.interfaces.IGeetestHelper;
import com.session.core.interfaces.ISessiaProgressHelperKt;
import com.session.core.interfaces.ProgressType;
import com.session.core.utils.ResponceUtil;
import com.garraria.DrawableUtils;
import com.garraria.RealSizes;
import com.garraria.ScreenUtils;
import com.garraria.shorts.LPR;
import com.garraria.updater.Request;
import com.garraria.updater.ResponceData;

import java.io.Serializable;

import kotlin.jvm.functions.Function1;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ProgressDialogView<T extends Serializable> extends AbstractDialogView {
    String strTitle = "";
    ICallbackResult<T> callbackResult;
    ICallbackError<T> callbackError;
    Request<T> request;
    /**
     * When false, an error hides the dialog at once instead of showing a message; cleared through
     * setNoRepeat.
     */
    boolean isRepeat = true;
    /**
     * Passed to Send, getToken and hasRequest; stays this empty array when setData receives null.
     */
    Object[] args = new Object[]{};
    /**
     * True from sendRequest until the outcome is handled; handle ignores success and error events
     * while it is false.
     */
    boolean isRequest = false;
    boolean isOk = false;
    /**
     * Set when the last error carried code 429; only then are captcha result and captcha error
     * events acted on.
     */
    private boolean hasCaptchaError = false;

    public static <T extends Serializable> void send(Context context, String str, Request<T> request, Object[] prm, ICallbackResult<T> callback) {
        ProgressDialogView<T> view = new ProgressDialogView<>(context);
        view.setData(str, request, prm, callback, null);
        view.show();
    }

    public ProgressDialogView<T> setNoRepeat() {
        isRepeat = false;
        return this;
    }

    /**
     * Replaces any error callback, and a later setData call overwrites it, so call this after
     * setData. When errorCallback returns true the dialog hides, though the message flow in handle
     * still runs afterwards.
     */
    public ProgressDialogView<T> setOnError(Function1<Request.Response<T>, Boolean> errorCallback) {
        callbackError = new ICallbackError<T>() {
            @Override
            public void onError(@NotNull AbstractDialogView dialog, @Nullable Request.Response<T> result) {
                if (errorCallback.invoke(result)) {
                    dialog.hide();
                }
            }
        };
        return this;
    }

    public static <T extends Serializable> void send(Context context, String str, Request<T> request, Object[] prm, ICallbackResult<T> callback
            , ICallbackError<T> error) {
        ProgressDialogView<T> view = new ProgressDialogView<>(context);
        view.setData(str, request, prm, callback, error);
        view.show();
    }


    public void setData(String str, Request<T> request, Object[] prm, ICallbackResult<T> callback, ICallbackError<T> error) {
        setTitle(str);
        this.callbackResult = callback;
        this.request = request;
        this.callbackError = error;
        if (prm != null)
            args = prm;
    }

    /**
     * Has no body, so the passed title is neither stored nor shown and strTitle keeps its empty
     * default.
     */
    public void setTitle(String text) {
    }

    RelativeLayout frame;
    View progress;

    public ProgressDialogView(Context context) {
        super(context);
        setHasAnimation(false);
        setColorBackground(0x16000000);

        addView(frame = new RelativeLayout(context), LPR.createWrap().center().get());

        // The frame is at least d90 square, with the d84 spinner centered in it.
        int size = RealSizes.d90, sizeProgress = RealSizes.d84;
        frame.setMinimumHeight(size);
        frame.setMinimumWidth(size);

        progress = new View(context);
        progress.setId(1);
        ProgressType selected = ProgressType.selected;
        frame.addView(progress, LPR.create(sizeProgress, sizeProgress).center().get());
        progress.setBackground(ISessiaProgressHelperKt.getSessiaProgress().createSessiaProgressDrawable(context, selected, null));

        frame.setBackground(AppConstKt.INSTANCE.createGridRoundDrawable(0xBBFFFFFF));
        // setElevation and setOutlineProvider exist only from API 21; with a null outline provider
        // the frame casts no elevation shadow.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            frame.setElevation(RealSizes.f10);
            frame.setOutlineProvider(null);
        }

        // Lets children draw outside this view's bounds.
        setClipChildren(false);
        setClipToPadding(false);

        ProgressDialogViewKtKt.checkParentBarStyle(this);
    }

    @Override
    public int getDialogWidth() {
        // Screen width less RealSizes.d60.
        return (int) (ScreenUtils.getW() - RealSizes.d60);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The request starts here on attach; neither send nor show sends it directly.
        sendRequest();
    }

    @Override
    public boolean isCancelable() {
        // Calls hasRequest with the current arguments but always returns false, so this method
        // never reports the dialog as cancelable.
        if (request != null)
            request.hasRequest(args);

        return false;
    }

    private DialogMessage dialogRepeateOrError;

    private void sendRequest() {
        if (request != null) {
            setProgress();
            // The 500 ms minimum display in handle is measured from this time.
            startRequest = System.currentTimeMillis();
            isRequest = true;
            request.Send(args);
        }
    }

    long startRequest;

    private void setProgress() {
        // Restores the frame background and spinner that setTry cleared, both on the first send
        // and on each repeat.
        frame.setBackgroundDrawable(DrawableUtils.Round(Integer.valueOf(0xffffffff), AppConst.SizeRoundDialog));
        progress.setVisibility(View.VISIBLE);
        setTitle(strTitle);
    }

    private void setTry(String responce, final Integer code) {
        // A null code is never repeatable; for example 404 gives an OK-only message, while 503
        // gives Cancel and Repeat.
        boolean canRepeate = false;

        // only rate limiting and server errors may be retried
        if (code != null && (code == 429 || code >= 500))
            canRepeate = true;

        frame.setBackgroundColor(0xffffff);
        // A hidden spinner is what the close callbacks below read as the request having failed.
        progress.setVisibility(View.INVISIBLE);

        if (isRepeat) {
            if (!canRepeate) {
                dialogRepeateOrError = DialogMessage.show(getContext(), ScreenUtils.getStr("warning"), responce, true,
                        ScreenUtils.getStr("ok").toUpperCase(), null).setCloseCallback(new ICloseCallback() {
                    @Override
                    public void onClose() {
                        dialogRepeateOrError = null;
                        // If Repeat restarted the request, setProgress has made the spinner
                        // visible again and the dialog stays; otherwise closing the message also
                        // closes this dialog.
                        if (progress.getVisibility() != VISIBLE)
                            hide();
                    }
                });
            } else {
                dialogRepeateOrError = DialogMessage.show(getContext(), ScreenUtils.getStr("warning"), responce, true,
                        ScreenUtils.getStr("cancel").toUpperCase(), null, ScreenUtils.getStr("repeat").toUpperCase(),
                        new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Resends with the same args, showing the spinner again and restarting the
                        // 500 ms timer.
                        sendRequest();
                    }
                }).setCloseCallback(new ICloseCallback() {
                    @Override
                    public void onClose() {
                        dialogRepeateOrError = null;
                        if (progress.getVisibility() != VISIBLE)
                            hide();
                    }
                });
            }
        } else
            hide();
    }

    @Override
    public void createBundle(Bundle bundle) {

    }

    @Override
    public void setBundle(Bundle bundle) {

    }


    @Override
    public void handle(@NotNull Integer event, Object param) {

        // Captcha events count only after a 429 error; a captcha result resends the request.
        if (hasCaptchaError && IGeetestHelper.Companion.getEventCaptchaResult() == event) {
            sendRequest();
            return;
        } else if (hasCaptchaError && IGeetestHelper.Companion.getEventCaptchaError() == event) {
            // Passing 429 makes setTry offer Repeat when isRepeat is set.
            setTry(ScreenUtils.getStr("error_captcha"), 429);
            return;
        }

        if (isRequest && request.hasOKEvent(event)) {

            // An event whose result token differs from the token for this dialog's args belongs to
            // another call and is skipped.
            if (!request.getResultFromParam(param).token.equals(request.getToken(args)))
                return;

            isOk = true;

            // The result callback runs immediately; only the hide is delayed.
            if (callbackResult != null)
                callbackResult.onComplete(request.getDataFromResponceParam(param));

            // keep the progress visible for at least 500 ms
            long currentTime = System.currentTimeMillis();
            // For example, a response after 120 ms posts the hide 380 ms later, while one after
            // 600 ms hides at once; isRequest stays true until the hide.
            if (currentTime - startRequest < 500) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isRequest = false;
                        hide();
                    }
                }, 500 - (currentTime - startRequest));
            } else {
                isRequest = false;
                hide();
            }
        } else if (isRequest && request.hasErrorEvent(event)) {
            if (!request.getResultFromParam(param).token.equals(request.getToken(args)))
                return;
            long currentTime = System.currentTimeMillis();

            Object toObject = request.getResultFromParam(param).data;
            Integer code = null;
            if (toObject instanceof ResponceData) {
                // code_raw is read only when the result data is a ResponceData; otherwise code
                // stays null and setTry offers no repeat.
                code = ((ResponceData) toObject).code_raw;
                hasCaptchaError = code == 429;
            } else
                hasCaptchaError = false;

            // Runs before any message, so a callback from setOnError may already have hidden the
            // dialog.
            if (callbackError != null)
                callbackError.onError(ProgressDialogView.this, request.getResultFromParam(param));

            if (dialog != null) {
                String error = ResponceUtil.INSTANCE.GetError(request.getResultFromParam(param));
                // On 429 the spinner stays and isRequest stays true, waiting for one of the
                // captcha events handled at the top.
                if (hasCaptchaError) {
                    progress.setVisibility(View.VISIBLE);
                } else if (currentTime - startRequest < 500) {
                    // Copied to an effectively final local so the Runnable can capture it.
                    Integer finalCode = code;
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isRequest = false;
                            setTry(error, finalCode);
                        }
                    }, 500 - (currentTime - startRequest));
                } else {
                    isRequest = false;
                    setTry(error, code);
                }
            } else {
                // With no dialog, the request simply ends without a message and the captcha wait
                // is cleared.
                isRequest = false;
                hasCaptchaError = false;
            }
        }
    }

}
