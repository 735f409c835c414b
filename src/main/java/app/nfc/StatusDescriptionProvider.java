package app.nfc;

/**
 * Maps a status string to its human-readable description text.
 */
public interface StatusDescriptionProvider {
    String getStatusDescription(String data);
}
