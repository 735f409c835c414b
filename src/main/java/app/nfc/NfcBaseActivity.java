/*
 * Android activity base that connects an NFC session to itself and turns the session's callbacks
 * into subclass hooks. A result bundle becomes the card number and expiry strings passed to the
 * abstract onResult. Disabled NFC shows a dialog with subclass-supplied text. Unsupported NFC is
 * ignored.
 */
package app.nfc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

public abstract class NfcBaseActivity extends Activity implements NfcExecutionCallbacks.NfcCallback, NfcExecutionCallbacks.ResultCallback {
    /**
     * Null until onCreate runs, so subclasses must call super.onCreate before using it.
     */
    protected ActivityNfcSession nfcAutoRecognizer;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This activity is passed as both constructor arguments and also registered for clarify
        // callbacks.
        nfcAutoRecognizer = new ActivityNfcSession(this, this);
        nfcAutoRecognizer.registerClarifyCallbacks(this);
    }

    @Override
    public void onResult(Bundle info) {
        // A missing key makes getString return null, which is forwarded unchanged.
        String number = info.getString("card_number");
        String expired_date = info.getString("expire_date");
        onResult(number, expired_date);
    }

    public abstract void onResult(String cardNumber, String expiredDate);

    public abstract String getNfcDisabledDialogTitle();
    public abstract String getNfcDisabledDialogMessage();

    @Override
    public void onNfcNotSupported() {
        // ignore
    }

    @Override
    public void onNfcDisabled() {
        showDialog();
    }

    private void showDialog() {
        new AlertDialog.Builder(this)
                .setTitle(getNfcDisabledDialogTitle())
                .setMessage(getNfcDisabledDialogMessage())
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Request code 0 tags the settings launch.
                        NfcSettings.openNfcSettingsForResult(NfcBaseActivity.this, 0);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling leaves NFC off, so the activity closes.
                        NfcBaseActivity.this.finish();
                    }
                })
                .show();
    }
}
