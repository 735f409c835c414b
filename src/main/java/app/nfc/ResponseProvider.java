package app.nfc;

import java.io.IOException;

/**
 * Produces a result of type T by sending commands through the given executor.
 */
public interface ResponseProvider<T> {
    T getData(CommandExecutor ex) throws IOException, NfcReportException, NfcException;
}
