package b;
/**
 * Menu Chat at the table: opens the chat line (ChatInputSendAction sends it).
 */
public final class TableChatAction implements Action {
    private GameLobbyScreen screen;

    TableChatAction(GameLobbyScreen screen) {
        this.screen = screen;
    }

    public final void execute() {
        // chatInput is static, so every lobby screen adds and focuses the same shared field.
        this.screen.addItem(GameLobbyScreen.chatInput);
        this.screen.focus(GameLobbyScreen.chatInput);
    }
}
