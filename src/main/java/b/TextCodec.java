package b;

/**
 * Decodes the status texts buddies and rooms send (types 8). They arrive as plain strings, so
 * the text is handed on as it came; accents are removed by VietnameseText.removeAccents.
 */
public final class TextCodec {

    public static String decode(String text) {
        // The same reference is returned, so null stays null.
        return text;
    }
}
