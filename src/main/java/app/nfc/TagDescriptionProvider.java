package app.nfc;

/**
 * Maps a tag code string to its human-readable description text.
 */
public interface TagDescriptionProvider {
    String getTagDescription(String code);
}
