package javax.microedition.content;

/**
 * Stand-in for the JSR-211 Invocation (MicroEmulator 2.0.4 has no content handler API): a
 * request to open the content at a URL.
 */
public class Invocation {

    private final String url;

    public Invocation(String url) {
        this.url = url;
    }

    public String getURL() {
        return url;
    }
}
