package app.nfc;

/**
 * Produces a tag's value at the requested byte length; EmvDefaultValues implements it.
 */
public interface ValueFactory {
    byte[] createValue(String tag, int length);
}
