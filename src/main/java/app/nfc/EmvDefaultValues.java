/*
 * Supplies fixed default EMV values by tag string. createValue returns the mapped bytes only when
 * their length equals the requested length; otherwise it returns a zero-filled array of that
 * length.
 */
package app.nfc;

public class EmvDefaultValues implements ValueFactory{
    private byte[] legacyMapping(String tag){
        if("9F66".equals(tag)) //terminal transaction qualifiers
            return new byte[]{(byte)0xB6, (byte)0x20, (byte)0xC0, (byte)0x00};
        if("9F02".equals(tag)) //amount
            return new byte[]{0,0,0,0,0,1};
        if("9F03".equals(tag)) //other amount
            return new byte[]{0,0,0,0,0,0};
        if("9F1A".equals(tag)) //terminal country code
            return new byte[]{0x06, 0x43};
        if("95".equals(tag)) //TVR
            return new byte[]{0,0,0,0,0};
        if("5F2A".equals(tag)) //transaction currency code
            return new byte[]{0x06, 0x43};
        if("9A".equals(tag)) //transaction date
            return new byte[]{0,0,0};
        if("9C".equals(tag)) //transaction type
            return new byte[]{0};
        if("9F37".equals(tag)) //unpredictable number
            return new byte[]{(byte)0xE4, (byte)0xEC, (byte)0x9E, 0x52};

        // Unknown tags give an empty array, which createValue replaces with zeros unless the
        // requested length is 0.
        return new byte[0];
    }

    @Override
    public byte[] createValue(String tag, int length) {
        byte[] value = legacyMapping(tag);
        // For example, 9F02 with length 6 returns 00 00 00 00 00 01, while with length 4 it
        // returns four zeros.
        if(value.length == length) return value;
        return new byte[length];
    }
}
