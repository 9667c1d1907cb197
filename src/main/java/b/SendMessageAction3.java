/*
 * Attaches the file chosen in a FileBrowser to the held chat. If the contact looked up by the
 * chat's name is marked unavailable, an alert naming that contact is shown instead.
 */
package b;

public final class SendMessageAction3 implements Action {

    private Chat chat;
    private final FileBrowser session;
    private final FileAccessor cipher;

    SendMessageAction3(Chat chat, FileBrowser session, FileAccessor cipher) {
        this.chat = chat;
        this.session = session;
        this.cipher = cipher;
    }

    public final void execute() {
        // The local chat comes from ScreenManager by name and is used only for the availability
        // check; the attach at the end goes to the held chat.
        Chat chat = ScreenManager.getInstance().getOrCreateContact(this.chat.name);
        if (chat.unavailable) {
            ScreenManager.showAlert("Vitalk", new StringBuffer().append(Strings.alertPrefix()).append(this.chat.name).append(". ").append(Strings.noticeText()).toString(), true);
        } else {
            String withFile = session.getSelectedPath(true);
            // Only a path that FileBrowser accepts as selectable is attached; otherwise nothing
            // happens.
            if (FileBrowser.isSelectable(withFile)) {
                this.chat.attach(cipher.fileSize(withFile), false);
            }
        }
    }
}
