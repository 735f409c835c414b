package app.nfc;

/**
 * Checked exception for NFC failures, built empty, from a message or from a cause.
 */
public class NfcException extends Exception {
    public NfcException() {
    }


    public NfcException(String message) {
        super(message);
    }

    public NfcException(Throwable cause) {
        super(cause);
    }
}
