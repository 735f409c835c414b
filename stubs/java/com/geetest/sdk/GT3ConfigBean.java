// Stand-in for the GeeTest captcha SDK's GT3ConfigBean: the captcha's settings, listener and first-step data (api1).
package com.geetest.sdk;

import org.json.JSONObject;

public class GT3ConfigBean {
    private boolean canceledOnTouchOutside = true;
    private boolean unCanceledOnTouchKeyCodeBack;
    private int timeout;
    private int webviewTimeout;
    private int corners;
    private GT3Listener listener;
    private JSONObject api1Json;

    public boolean isCanceledOnTouchOutside() { return canceledOnTouchOutside; }
    public void setCanceledOnTouchOutside(boolean value) { canceledOnTouchOutside = value; }
    public boolean isUnCanceledOnTouchKeyCodeBack() { return unCanceledOnTouchKeyCodeBack; }
    public void setUnCanceledOnTouchKeyCodeBack(boolean value) { unCanceledOnTouchKeyCodeBack = value; }
    public int getTimeout() { return timeout; }
    public void setTimeout(int value) { timeout = value; }
    public int getWebviewTimeout() { return webviewTimeout; }
    public void setWebviewTimeout(int value) { webviewTimeout = value; }
    public int getCorners() { return corners; }
    public void setCorners(int value) { corners = value; }
    public GT3Listener getListener() { return listener; }
    public void setListener(GT3Listener listener) { this.listener = listener; }
    public JSONObject getApi1Json() { return api1Json; }
    public void setApi1Json(JSONObject api1Json) { this.api1Json = api1Json; }
}
