package b;

/**
 * Encodes the ID and password sent at login and registration. The wire carries them as typed:
 * nothing in the client shows another form, and the server reads the same.
 */
public final class StringEncoder {

    public static String encode(String text) {
        // The argument itself is returned, so a null input gives a null output.
        return text;
    }
}
