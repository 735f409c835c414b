package app.nfc;

import android.app.Activity;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;

/**
 * Reads a payment card held to the device: checks the adapter (onCreate), listens for cards in
 * reader mode while started, reads each card found with EmvCardReader and hands its number and
 * expiry date to the result callback on the main thread. A card that can't be read is logged and
 * the session goes on listening.
 */
public class NfcContract extends NfcExecutionCallbacks {
    private static final String TAG = "NfcContract";
    private static final int READER_FLAGS = NfcAdapter.FLAG_READER_NFC_A | NfcAdapter.FLAG_READER_NFC_B
            | NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK;

    private final TagDescriptionProvider tagProvider;
    private final StatusDescriptionProvider statusProvider;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private NfcAdapter adapter;

    public NfcContract(TagDescriptionProvider tagProvider, StatusDescriptionProvider statusProvider) {
        this.tagProvider = tagProvider;
        this.statusProvider = statusProvider;
    }

    public void onCreate(Activity activity) {
        adapter = NfcAdapter.getDefaultAdapter(activity);
        if (adapter == null)
            notifyNfcNotSupported();
        else if (!adapter.isEnabled())
            notifyNfcDisabled();
    }

    public void start(Activity activity) {
        if (adapter != null && adapter.isEnabled())
            adapter.enableReaderMode(activity, new NfcAdapter.ReaderCallback() {
                @Override
                public void onTagDiscovered(Tag tag) {
                    readCard(tag);
                }
            }, READER_FLAGS, null);
    }

    public void stop(Activity activity) {
        if (adapter != null && adapter.isEnabled())
            adapter.disableReaderMode(activity);
    }

    // Runs on the reader thread that reports the tag.
    private void readCard(Tag tag) {
        NfcConnection connection = new IsoDepConnection();
        try {
            connection.openConnection(tag);
            final Bundle info = new EmvCardReader(new EmvDefaultValues(), tagProvider, statusProvider).getData(connection);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyResult(info);
                }
            });
        } catch (NfcReportException e) {
            Log.w(TAG, "card not read\n" + e.getReport(), e);
        } catch (IOException | NfcException | RuntimeException e) {
            Log.w(TAG, "card not read", e);
        } finally {
            try {
                connection.close();
            } catch (IOException e) {
                Log.w(TAG, "close", e);
            }
        }
    }
}
