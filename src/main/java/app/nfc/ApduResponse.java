package app.nfc;

/**
 * A card's answer to one APDU command: the data and the two status bytes (SW1 SW2, 9000 = done).
 */
public class ApduResponse {
    private final byte[] data;
    private final int status;

    /**
     * raw is the whole answer as received: data followed by SW1 and SW2.
     */
    public ApduResponse(byte[] raw) {
        data = new byte[raw.length - 2];
        System.arraycopy(raw, 0, data, 0, data.length);
        status = ((raw[raw.length - 2] & 0xFF) << 8) | (raw[raw.length - 1] & 0xFF);
    }

    public byte[] getData() {
        return data;
    }

    public int getStatus() {
        return status;
    }

    public String getStatusHex() {
        return String.format("%04X", status);
    }

    public boolean isSuccess() {
        return status == 0x9000;
    }

    @Override
    public String toString() {
        return HexUtil.printHexBinary(data) + " " + getStatusHex();
    }
}
