/*
 * Builds ISO 7816 command APDUs. Each factory packs the four header bytes (CLA, INS, P1, P2) into
 * one int, optionally with data and an expected-length byte. asBytes serializes them into a stream
 * sized to the exact output.
 */
package app.nfc;

import java.io.IOException;

public class ApduCommand {
    int request;
    byte[] data;
    int length;

    protected ApduCommand() {
        request = 0;
        // A length of -1 means no Le byte is written, while 0 is a real Le that is written as 00.
        length = -1;
    }

    public static ApduCommand getProcessingOptions(byte[] data) {
        ApduCommand req = new ApduCommand();
        req.request = 0x80A80000;
        req.data = data;
        return req;
    }

    public static ApduCommand selectByFileName(String fileName) {
        return selectByFileName(fileName.getBytes());
    }

    public static ApduCommand selectByFileName(byte[] name) {
        ApduCommand req = new ApduCommand();
        req.request = 0xA40400;
        req.data = name;
        return req;
    }

    public static ApduCommand readRecord(int sfi, int n) {
        ApduCommand req = new ApduCommand();
        req.request = 0x00b20000;
        req.request |= (n & 0xff) << 8;
        // The record number goes in P1 and the SFI, shifted left three bits, goes in P2 above 0x4.
        // For example, sfi=1 and n=2 give 00 B2 02 0C.
        req.request |= (sfi & 0xff) << 3;
        req.request |= 0x4;
        req.length = 0;
        return req;
    }

    public byte[] asBytes() throws IOException {
        // The header is always four bytes, plus an Lc byte and the data when data is present, plus
        // one Le byte when length is set.
        int len = 4 +
                (length < 0 ? 0 : 1) +
                (data == null ? 0 : data.length + 1);

        BoundedByteStream bs = new BoundedByteStream(len);

        try {
            bs.write(request);
            if (data != null) {
                bs.write((byte) data.length);
                bs.write(data);
            }
            if (length != -1) {
                bs.write((byte) (length & 0xff));
            }
        } finally {
            bs.close();
        }
        return bs.toByteArray();
    }

    @Override
    public String toString() {
        try {
            return HexUtil.printHexBinary(asBytes());
        } catch (IOException e) {
            return "NfcRequest malformed, req code: " + request + ", data: " + HexUtil.printHexBinary(data) + ", length=" + length;
        }
    }

    public ApduCommand withLength(int len) {
        this.length = len;
        return this;
    }
}
