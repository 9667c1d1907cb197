/*
 * Sends the chat's name through MessageHelper.sendPath, then shows the notice text as an alert.
 */
package b;

public final class ShowStatusAction implements Action {

    private Chat chat;

    ShowStatusAction(Chat chat) {
        this.chat = chat;
    }

    public final void execute() {
        MessageHelper.sendPath(chat.name);
        ScreenManager.getInstance().showAlertText(Strings.noticeText());
    }
}
