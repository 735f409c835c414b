// Stand-in for the GeeTest captcha SDK's GT3GeetestUtils: no captcha service or web view here, so the flow passes at once and
// answers the server's challenge (from api1) with itself; the app's server still checks it.
package com.geetest.sdk;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class GT3GeetestUtils {
    private GT3ConfigBean config;

    public GT3GeetestUtils(Context context) {
    }

    public void init(GT3ConfigBean config) {
        this.config = config;
    }

    /** Starts the flow as if the user pressed the captcha button: the listener then hands in api1 and calls getGeetest. */
    public void startCustomFlow() {
        config.getListener().onButtonClick();
    }

    public void getGeetest() {
        GT3Listener listener = config.getListener();
        JSONObject api1 = config.getApi1Json();
        String challenge = api1 != null ? api1.optString("challenge", "") : "";
        if (challenge.isEmpty()) {
            listener.onFailed(new GT3ErrorBean("api1", "no challenge"));
            return;
        }
        listener.onSuccess("0");
        try {
            JSONObject result = new JSONObject()
                    .put("geetest_challenge", challenge)
                    .put("geetest_validate", challenge)
                    .put("geetest_seccode", challenge);
            listener.onDialogResult(result.toString());
        } catch (JSONException e) {
            listener.onFailed(new GT3ErrorBean("result", e.toString()));
        }
    }

    public void dismissGeetestDialog() {
    }

    public void destory() {
        config = null;
    }
}
