package app.nfc;

import android.nfc.Tag;

import java.io.Closeable;
import java.io.IOException;

/**
 * Adds opening on an Android Tag, plus closing, to command execution.
 */
public interface NfcConnection extends Closeable, CommandExecutor {
    void openConnection(Tag tag) throws IOException;
}
