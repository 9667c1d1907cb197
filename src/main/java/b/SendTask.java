package b;

/**
 * Saves a received file: runs as the file browser's folder action and writes the data under the
 * entered file name into the folder shown, then returns to the chat and notes it there.
 */
public final class SendTask implements Action {
    private final ConnectCallbackAction parent;
    private final FileAccessor cipher;
    private final String fileName;
    private final byte[] payload;

    /**
     * Only parent, cipher, fileName and payload are kept. The browser, text and address arguments
     * are ignored.
     */
    SendTask(ConnectCallbackAction parent, FileBrowser browser, FileAccessor cipher, String fileName, byte[] payload, String text, String address) {
        this.parent = parent;
        this.cipher = cipher;
        this.fileName = fileName;
        this.payload = payload;
    }

    public final void execute() {
        String url = FileBrowser.getCurrentUrl() + this.fileName;
        this.cipher.writeFile(url, this.payload);
        ScreenManager.showFullscreen();
        Chat chat = this.parent.parent.conversation;
        // The notice is added only after writeFile returns, and it shows the full URL written.
        chat.log.addNotice(Strings.success() + " " + url, 1);
        chat.log.scrollToBottom();
    }
}
