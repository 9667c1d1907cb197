/*
 * Closes a chat and removes its screen from ScreenManager. When notify is set, it first sends
 * MessageHelper.sendLabel with the chat's peer id.
 */
package b;

public final class RemoveChatAction implements Action {
    private Chat chat;
    private final boolean notify;


    RemoveChatAction(Chat chat, boolean notify) {
        this.chat = chat;
        this.notify = notify;
    }


    public final void execute() {
        if (notify) {
            MessageHelper.sendLabel(chat.peerId);
        }
        chat.close();
        ScreenManager.getInstance().removeScreen(chat);
    }
}
