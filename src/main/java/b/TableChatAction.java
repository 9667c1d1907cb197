package b;
/**
 * Menu Chat at the table: opens the chat line (ChatInputSendAction sends it).
 */
public final class TableChatAction implements Action {
    private ChatScreen3 screen;

    TableChatAction(ChatScreen3 screen) {
        this.screen = screen;
    }

    public final void execute() {
        this.screen.addItem(ChatScreen3.chatInput);
        this.screen.focus(ChatScreen3.chatInput);
    }
}
