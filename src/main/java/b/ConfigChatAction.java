package b;
/**
 * Menu Chat at the table: opens the chat line (ChatInputSendAction sends it).
 */
public final class ConfigChatAction implements Action {
    private GameLobbyScreen screen;

    ConfigChatAction(GameLobbyScreen screen) {
        this.screen = screen;
    }

    public final void execute() {
        // chatInput is static, so every table screen shares one field and any text left in it.
        this.screen.addItem(GameLobbyScreen.chatInput);
        this.screen.focus(GameLobbyScreen.chatInput);
    }
}
