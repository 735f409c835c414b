/*
 * openConnection must run first: it binds and connects the tag's IsoDep channel, which execute
 * then uses for each command and close releases.
 */
package app.nfc;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * NfcConnection over the tag's ISO 14443-4 (IsoDep) channel. A failed exchange is thrown as
 * UncheckedIOException, since CommandExecutor.execute declares none.
 */
class IsoDepConnection implements NfcConnection {
    private IsoDep isoDep;

    @Override
    public void openConnection(Tag tag) throws IOException {
        isoDep = IsoDep.get(tag);
        if (isoDep == null)
            throw new IOException("tag has no IsoDep technology");
        isoDep.connect();
    }

    @Override
    public ApduResponse execute(ApduCommand command) {
        try {
            byte[] raw = isoDep.transceive(command.asBytes());
            // ApduResponse splits off the last two bytes as the status word, so a shorter answer
            // is rejected here rather than failing there with a negative array size.
            if (raw == null || raw.length < 2)
                throw new IOException("answer without status word to " + command);
            return new ApduResponse(raw);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void close() throws IOException {
        if (isoDep != null) {
            isoDep.close();
            // Clearing the field makes a second close do nothing.
            isoDep = null;
        }
    }
}
