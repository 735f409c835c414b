// Stand-in for the GeeTest captcha SDK's GT3Listener: the captcha flow's callbacks.
package com.geetest.sdk;

public abstract class GT3Listener {
    public abstract void onSuccess(String duration);

    public abstract void onFailed(GT3ErrorBean error);

    public abstract void onButtonClick();

    public void onDialogResult(String result) {
    }

    public abstract void onStatistics(String result);

    public abstract void onClosed(int num);

    public abstract void onReceiveCaptchaCode(int code);
}
