package app.nfc;

import android.os.Bundle;

/**
 * Holds the listeners of an NFC session: one for the adapter's state and one for the card read.
 */
public class NfcExecutionCallbacks {

    public interface NfcCallback {
        void onNfcNotSupported();

        void onNfcDisabled();
    }

    /**
     * info holds "card_number" and "expire_date" (MM/YY) of the card read.
     */
    public interface ResultCallback {
        void onResult(Bundle info);
    }

    private NfcCallback nfcCallback;
    private ResultCallback resultCallback;

    public void registerCallbacks(NfcCallback callback) {
        nfcCallback = callback;
    }

    public void registerClarifyCallbacks(ResultCallback callback) {
        resultCallback = callback;
    }

    public void releaseCallbacks() {
        nfcCallback = null;
        resultCallback = null;
    }

    protected void notifyNfcNotSupported() {
        if (nfcCallback != null)
            nfcCallback.onNfcNotSupported();
    }

    protected void notifyNfcDisabled() {
        if (nfcCallback != null)
            nfcCallback.onNfcDisabled();
    }

    protected void notifyResult(Bundle info) {
        if (resultCallback != null)
            resultCallback.onResult(info);
    }
}
