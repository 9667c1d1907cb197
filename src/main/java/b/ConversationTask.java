package b;

/**
 * Opens the file browser to pick a file to send in a chat (mode 1 with a confirm command, else
 * mode 0); the chosen file goes to the chat through SendMessageAction3. Runs on its own thread.
 */
public final class ConversationTask implements Runnable {
    private final Chat chat;
    private final boolean confirm;

    ConversationTask(Chat chat, boolean confirm) {
        this.chat = chat;
        this.confirm = confirm;
    }

    public final void run() {
        try {
            // Throws ClassNotFoundException where the FileConnection API is absent, which the
            // alert below reports.
            FileAccessor accessor = FileAccessor.createAccessor();
            FileBrowser browser = FileBrowser.getInstance();
            // The file action is set before show, so whichever file is picked already goes to this
            // chat.
            browser.fileAction = new SendMessageAction3(this.chat, browser, accessor);
            // confirm picks mode 1 with the Confirm command; otherwise mode 0 with the Select
            // command.
            browser.show(Strings.browseTitle(), this.confirm ? 1 : 0);
        } catch (ClassNotFoundException e) {
            ScreenManager.showAlert("Vitalk", Strings.unsupportedText(), true);
        }
    }
}
