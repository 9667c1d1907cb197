package b;
/**
 * Menu Chat at the table: opens the chat line (ChatInputSendAction sends it).
 */
public final class ClockChatAction implements Action {
    private GameLobbyScreen screen;

    ClockChatAction(GameLobbyScreen screen) {
        this.screen = screen;
    }

    public final void execute() {
        // The line must be on the screen before it can take focus.
        this.screen.addItem(GameLobbyScreen.chatInput);
        this.screen.focus(GameLobbyScreen.chatInput);
    }
}
