/*
 * Shows a subclass-built form in a dialog, sends a Request with the form's arguments and switches
 * between normal, progress and retry states. show resets the dialog to normal; OK or Repeat calls
 * sendForm, which hides the form, sets inProgress and sends unless the form is empty. handle then
 * ends the wait: success passes the parsed data to onComplete and closes the dialog, while an
 * error shows the message and offers Repeat.
 */
package com.session.core.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.session.core.ui.UIProgressAndMessage;
import com.session.core.utils.ResponceUtil;
import com.garraria.ScreenUtils;
import com.garraria.shorts.LPR;
import com.garraria.ShortcutBaseT;
import com.garraria.updater.Request;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

/**
 *
 * диалог подготовки данных и вызове сервиса
 * @param <D> тип данных ответа сервиса
 */
public abstract class AbstractDialogSendForm<D extends Serializable> extends AbstractTitleDialogView {
    /**
     * Overlay for progress and messages, laid out over formView's bounds in onLayout.
     */
    UIProgressAndMessage frameTry;
    View formView;
    protected TextView txtOk, txtRepeat;

    protected boolean isShowDialogError = true;// будет показыватся диалог с ошибкой

    /**
     * Both buttons send the form; the state methods keep only one of them visible at a time.
     */
    public AbstractDialogSendForm(Context context) {
        super(context);

        txtOk = addTextButton(ScreenUtils.getStr("ok").toUpperCase());
        txtOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendForm();
            }
        });

        txtRepeat = addTextButton(ScreenUtils.getStr("repeat").toUpperCase());
        txtRepeat.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendForm();
            }
        });
    }

    boolean inProgress = false;
    private void setNormal() {
        formView.setVisibility(VISIBLE);
        buttons.setVisibility(VISIBLE);

        txtRepeat.setVisibility(GONE);
        txtOk.setVisibility(VISIBLE);

        frameTry.setNormal();
    }

    /**
     * formView becomes INVISIBLE rather than GONE so it keeps its size, which onLayout copies onto
     * frameTry.
     */
    private void setProgress() {
        formView.setVisibility(INVISIBLE);

        txtRepeat.setVisibility(GONE);

        txtOk.setVisibility(INVISIBLE);
        buttons.setVisibility(INVISIBLE);

        frameTry.setProgress();
    }

    /**
     * Shown after a failed send: Repeat replaces OK, and the error appears either in a dialog or
     * as a short message, depending on isShowDialogError.
     */
    private void setTry(String error) {
        formView.setVisibility(VISIBLE);

        buttons.setVisibility(VISIBLE);

        txtRepeat.setVisibility(VISIBLE);
        txtOk.setVisibility(GONE);

        if (isShowDialogError)
            DialogMessage.show(getContext(), ScreenUtils.getStr("warning"), error);
        else
            ShortcutBaseT.show(error);

        frameTry.setNormal();
    }

    protected abstract View getFormView();
    protected abstract boolean isEmptyForm();   //! истина если форма для отправки пустая
    protected abstract Request<D> getRequest(); //! вернуть запос для выполнения работы
    protected abstract Object[] getArgs(); //! вернуть аргументы для вызова реквест.сенд
    protected abstract void onComplete(D data);//! вызывается когда ответ пришел
    @Override
    public View getContentView() {
        RelativeLayout content = new RelativeLayout(getContext());

        content.addView(frameTry = new UIProgressAndMessage(getContext()), LPR.createWrap().get());
        content.addView(formView = getFormView(), LPR.createMW().get());

        return content;
    }

    /**
     * Measures frameTry at exactly formView's width and height and places it on the same
     * rectangle, so the progress overlay covers the form area.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        frameTry.measure(
            MeasureSpec.makeMeasureSpec(formView.getWidth(),MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(formView.getHeight(),MeasureSpec.EXACTLY));
        frameTry.layout(formView.getLeft(), formView.getTop(), formView.getRight(), formView.getBottom());
    }

    @Override
    public void createDialogBundle(Bundle b) { }

    @Override
    public void setDialogBundle(Bundle b) { }

    /**
     * Cancelling is refused while a request is pending.
     */
    @Override
    public boolean isCancelable() {
        return !inProgress;
    }

    @Override
    public boolean show() {
        setNormal();

        return super.show();
    }

    /**
     * Event ids are checked against whatever getRequest returns at that moment; ids that match
     * neither success nor error are ignored.
     */
    @Override
    public void handle(@NotNull Integer id, Object data) {
        if (this.getRequest().hasOKEvent(id)) {
            inProgress = false;

            onComplete(this.getRequest().getDataFromResponceParam(data));

            hide();
        } else if (this.getRequest().hasErrorEvent(id)) {
            inProgress = false;

            String error = ResponceUtil.INSTANCE.GetError(data);
            setTry(error);
        }
    }

    /**
     * An empty form sends nothing and leaves the dialog state unchanged.
     */
    protected void sendForm() {
        if (!isEmptyForm()) {
            setProgress();

            inProgress = true;
            this.getRequest().Send(getArgs());
        }
    }
}
