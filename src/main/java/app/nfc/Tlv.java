package app.nfc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * BER-TLV as cards answer it: tags of one or more bytes (a first byte ending in 11111 goes on while
 * the next has bit 8 set), lengths short or long form (81 xx, 82 xx xx), constructed tags (bit 6
 * of the first byte) searched inside. Bytes 00 and FF between objects are padding.
 */
final class Tlv {

    /**
     * One entry of a data object list (such as a PDOL): the tag and the length asked for.
     */
    static final class DolEntry {
        final String tag;
        final int length;

        DolEntry(String tag, int length) {
            this.tag = tag;
            this.length = length;
        }
    }

    private Tlv() {
    }

    /**
     * The value of the first object with this tag (hex, upper case), or null.
     */
    static byte[] find(byte[] data, String tag) {
        List<byte[]> all = findAll(data, tag);
        return all.isEmpty() ? null : all.get(0);
    }

    static List<byte[]> findAll(byte[] data, String tag) {
        List<byte[]> out = new ArrayList<>();
        if (data != null)
            collect(data, 0, data.length, tag, out);
        return out;
    }

    private static void collect(byte[] data, int from, int to, String tag, List<byte[]> out) {
        int i = from;
        while (i < to) {
            int first = data[i] & 0xFF;
            if (first == 0x00 || first == 0xFF) {
                i++;
                continue;
            }
            int tagEnd = tagEnd(data, i, to);
            if (tagEnd >= to)
                return;
            String t = HexUtil.printHexBinary(Arrays.copyOfRange(data, i, tagEnd));
            i = tagEnd;
            int len = data[i++] & 0xFF;
            if (len > 0x80) {
                int n = len & 0x7F;
                len = 0;
                for (int k = 0; k < n && i < to; k++)
                    len = (len << 8) | (data[i++] & 0xFF);
            }
            if (len < 0 || i + len > to)
                return;
            if (t.equals(tag))
                out.add(Arrays.copyOfRange(data, i, i + len));
            if ((first & 0x20) != 0)
                collect(data, i, i + len, tag, out);
            i += len;
        }
    }

    /**
     * Reads a data object list: tags each followed by one length byte, no values.
     */
    static List<DolEntry> parseDol(byte[] dol) {
        List<DolEntry> out = new ArrayList<>();
        int i = 0;
        while (i < dol.length) {
            int tagEnd = tagEnd(dol, i, dol.length);
            if (tagEnd >= dol.length)
                break;
            out.add(new DolEntry(HexUtil.printHexBinary(Arrays.copyOfRange(dol, i, tagEnd)), dol[tagEnd] & 0xFF));
            i = tagEnd + 1;
        }
        return out;
    }

    private static int tagEnd(byte[] data, int start, int to) {
        int i = start + 1;
        if ((data[start] & 0x1F) == 0x1F) {
            while (i < to && (data[i] & 0x80) != 0)
                i++;
            i++;
        }
        return i;
    }
}
