/*
 * Second step after ConnectAction, run when the Forms OK command fires. It reads and trims the
 * entered text, then installs a SendTask on the shared FileBrowser as its folderAction. The
 * SendTask carries that text along with the accessor, payload, text and address. Finally it opens
 * the browser.
 */
package b;

public final class ConnectCallbackAction implements Action {

    final ConnectAction parent;
    private final Forms connection;
    private final FileAccessor cipher;
    private final byte[] payload;
    private final String text;
    private final String address;

    ConnectCallbackAction(ConnectAction parent, Forms connection, FileAccessor cipher, byte[] payload, String text, String address) {
        this.parent = parent;
        this.connection = connection;
        this.cipher = cipher;
        this.payload = payload;
        this.text = text;
        this.address = address;
    }

    public final void execute() {
        GameCanvas.clearKeys();
        // Leading and trailing spaces of the entered file name are dropped before it is passed on.
        String homeServer = this.connection.input.getString().trim();
        FileBrowser browser;
        (browser = FileBrowser.getInstance()).folderAction = new SendTask(this, browser, this.cipher, homeServer, this.payload, this.text, this.address);
        browser.show(Strings.browseTitle(), 2);
    }
}
