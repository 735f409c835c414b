package app.nfc;

/**
 * Sends one APDU command and returns its response; NfcConnection extends it.
 */
public interface CommandExecutor {
    ApduResponse execute(ApduCommand command);
}
