/*
 * Renders byte arrays as hex through a digit table; a null array gives the text null.
 */
package app.nfc;

/**
 * Hex text of byte arrays, two upper-case digits a byte.
 */
public final class HexUtil {
    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    private HexUtil() {
    }

    public static String printHexBinary(byte[] data) {
        if (data == null)
            return "null";
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // Masking drops the sign bits of the shift: byte 0xAB is -85, >> 4 gives -6, and & 0xF
            // gives 10, so A.
            out[i * 2] = DIGITS[(data[i] >> 4) & 0xF];
            out[i * 2 + 1] = DIGITS[data[i] & 0xF];
        }
        return new String(out);
    }
}
