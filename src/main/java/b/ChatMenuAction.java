package b;

/**
 * The conversation tab's own commands: 0 opens its menu, 1 the emoticon grid, 2 sends a buzz.
 */
public final class ChatMenuAction implements Action {
    private final Chat chat;
    private final int item;

    ChatMenuAction(Chat chat, int item) {
        this.chat = chat;
        this.item = item;
    }

    public final void execute() {
        if (item == 0) {
            // The menu is rebuilt on each open, which is also when a conference's peerId is set.
            ScreenManager.getInstance().openMenu(chat.getMenu(), 0);
        } else if (item == 1) {
            ScreenManager.getInstance().prepareNotice();
        } else {
            chat.buzz();
        }
    }
}
