package app.nfc;

import android.os.Bundle;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.List;

/**
 * Reads the number and expiry date of an EMV payment card: selects the payment directory (PPSE),
 * then each application it lists (4F), asks for its processing options with the values that its
 * PDOL (9F38) names, and reads the records that the answer's file locator (AFL) points at, until
 * the number (5A, or the track 2 equivalent 57) and the expiry date (5F24) are found. Every
 * exchange goes into the report of the NfcReportException thrown when they are not found.
 */
class EmvCardReader implements ResponseProvider<Bundle> {
    static final String KEY_CARD_NUMBER = "card_number";
    static final String KEY_EXPIRE_DATE = "expire_date";
    private static final String PPSE = "2PAY.SYS.DDF01";

    private final ValueFactory values;
    private final TagDescriptionProvider tagProvider;
    private final StatusDescriptionProvider statusProvider;
    private final StringBuilder report = new StringBuilder();
    private String number;
    private String expiry;

    EmvCardReader(ValueFactory values, TagDescriptionProvider tagProvider, StatusDescriptionProvider statusProvider) {
        this.values = values;
        this.tagProvider = tagProvider;
        this.statusProvider = statusProvider;
    }

    @Override
    public Bundle getData(CommandExecutor ex) throws IOException, NfcReportException, NfcException {
        ApduResponse directory = exchange(ex, ApduCommand.selectByFileName(PPSE).withLength(0));
        if (!directory.isSuccess())
            throw new NfcException("payment directory not selected: " + describeStatus(directory));

        for (byte[] aid : Tlv.findAll(directory.getData(), "4F")) {
            ApduResponse application = exchange(ex, ApduCommand.selectByFileName(aid).withLength(0));
            if (application.isSuccess() && readApplication(ex, application.getData())) {
                Bundle info = new Bundle();
                info.putString(KEY_CARD_NUMBER, number);
                info.putString(KEY_EXPIRE_DATE, expiry);
                return info;
            }
        }

        NfcReportException e = new NfcReportException("card number and expiry date not found");
        e.setReport(report.toString());
        throw e;
    }

    private boolean readApplication(CommandExecutor ex, byte[] fci) throws IOException {
        number = null;
        expiry = null;

        ApduResponse options = exchange(ex, ApduCommand.getProcessingOptions(pdolData(Tlv.find(fci, "9F38"))).withLength(0));
        if (!options.isSuccess())
            return false;
        if (take(options.getData()))
            return true;

        // Format 1 (80) holds the AIP's two bytes and then the AFL; format 2 (77) holds the AFL as 94.
        byte[] afl;
        byte[] format1 = Tlv.find(options.getData(), "80");
        if (format1 != null)
            afl = Arrays.copyOfRange(format1, Math.min(2, format1.length), format1.length);
        else
            afl = Tlv.find(options.getData(), "94");
        if (afl == null)
            return false;

        // Each AFL entry is four bytes: SFI in the upper five bits, first record, last record,
        // records for offline authentication.
        for (int i = 0; i + 3 < afl.length; i += 4) {
            int sfi = (afl[i] & 0xFF) >> 3;
            for (int rec = afl[i + 1] & 0xFF; rec <= (afl[i + 2] & 0xFF); rec++) {
                ApduResponse record = exchange(ex, ApduCommand.readRecord(sfi, rec));
                if (record.isSuccess() && take(record.getData()))
                    return true;
            }
        }
        return false;
    }

    /**
     * Takes the number and the expiry date (MM/YY) from the objects in data; true once both are
     * known.
     */
    private boolean take(byte[] data) {
        byte[] pan = Tlv.find(data, "5A");
        if (pan != null && number == null) {
            String digits = HexUtil.printHexBinary(pan);
            int end = digits.length();
            while (end > 0 && digits.charAt(end - 1) == 'F')
                end--;
            number = digits.substring(0, end);
        }

        // 5F24 is YYMMDD.
        byte[] date = Tlv.find(data, "5F24");
        if (date != null && date.length >= 2 && expiry == null)
            expiry = String.format("%02X/%02X", date[1] & 0xFF, date[0] & 0xFF);

        // Track 2 equivalent: number, separator D, YYMM, service code, ...
        byte[] track2 = Tlv.find(data, "57");
        if (track2 != null && (number == null || expiry == null)) {
            String t = HexUtil.printHexBinary(track2);
            int sep = t.indexOf('D');
            if (sep > 0 && t.length() >= sep + 5) {
                if (number == null)
                    number = t.substring(0, sep);
                if (expiry == null)
                    expiry = t.substring(sep + 3, sep + 5) + "/" + t.substring(sep + 1, sep + 3);
            }
        }
        return number != null && expiry != null;
    }

    /**
     * The GET PROCESSING OPTIONS data: tag 83 with the values that the PDOL asks for, in its order.
     */
    private byte[] pdolData(byte[] pdol) throws IOException {
        List<Tlv.DolEntry> entries = pdol == null ? java.util.Collections.<Tlv.DolEntry>emptyList() : Tlv.parseDol(pdol);
        int length = 0;
        for (Tlv.DolEntry entry : entries)
            length += entry.length;

        BoundedByteStream bs = new BoundedByteStream(length + 2);
        try {
            bs.write((byte) 0x83);
            bs.write((byte) length);
            for (Tlv.DolEntry entry : entries) {
                byte[] value = values.createValue(entry.tag, entry.length);
                report.append("PDOL ").append(describeTag(entry.tag)).append(" = ")
                        .append(HexUtil.printHexBinary(value)).append('\n');
                bs.write(value);
            }
        } finally {
            bs.close();
        }
        return bs.toByteArray();
    }

    private ApduResponse exchange(CommandExecutor ex, ApduCommand command) throws IOException {
        report.append("> ").append(command).append('\n');
        ApduResponse response;
        try {
            response = ex.execute(command);
        } catch (UncheckedIOException e) {
            report.append("< ").append(e.getCause()).append('\n');
            throw e.getCause();
        }
        report.append("< ").append(HexUtil.printHexBinary(response.getData())).append(' ').append(describeStatus(response)).append('\n');
        return response;
    }

    private String describeStatus(ApduResponse response) {
        if (statusProvider == null)
            return response.getStatusHex();
        return response.getStatusHex() + " " + statusProvider.getStatusDescription(response.getStatusHex());
    }

    private String describeTag(String tag) {
        if (tagProvider == null)
            return tag;
        return tag + " " + tagProvider.getTagDescription(tag);
    }
}
