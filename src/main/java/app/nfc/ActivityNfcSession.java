/*
 * Ties an NFC session to one Activity's lifecycle by registering application-wide lifecycle
 * callbacks in the constructor. When the tracked activity resumes, it calls onCreate and then
 * start. When it pauses, it calls stop. When it is destroyed, the callbacks are unregistered, both
 * references are cleared and releaseCallbacks is called. Events from other activities are ignored.
 */
package app.nfc;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class ActivityNfcSession extends NfcContract {
    private Activity activity;
    private LifecycleCallbacks callback;

    public ActivityNfcSession(Activity activity, NfcCallback callback) {
        this(activity, callback, null, null);
    }

    /**
     * The two-argument constructor passes null for both providers straight through to the
     * superclass.
     */
    public ActivityNfcSession(Activity activity, NfcCallback callback, TagDescriptionProvider tagProvider, StatusDescriptionProvider statusProvider) {
        super(tagProvider, statusProvider);
        this.activity = activity;
        this.callback = new LifecycleCallbacks();
        registerCallbacks(callback);
        // The callbacks are registered on the Application, so events arrive for every activity,
        // and each handler matches the stored activity by reference.
        this.activity.getApplication().registerActivityLifecycleCallbacks(this.callback);
    }

    private class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (ActivityNfcSession.this.activity == activity) {
                ActivityNfcSession.this.activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                ActivityNfcSession.this.activity = null;
                ActivityNfcSession.this.callback = null;

                releaseCallbacks();
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (ActivityNfcSession.this.activity == activity) {
                stop(activity);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            if (ActivityNfcSession.this.activity == activity) {
                // onCreate runs on every resume, not only the first one, and always before start.
                ActivityNfcSession.this.onCreate(activity);
                ActivityNfcSession.this.start(activity);
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }
    }
}
