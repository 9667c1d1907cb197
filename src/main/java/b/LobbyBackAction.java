package b;
/**
 * Back key of the lobby: closes it, as ChatScreen2.closeTable does, and returns to the home page.
 */
public final class LobbyBackAction implements Action {
    private ChatScreen3 screen;

    LobbyBackAction(ChatScreen3 screen) {
        this.screen = screen;
    }

    public final void execute() {
        ChatScreen2.getInstance().removeScreen(this.screen);
        ChatScreen3.instance = null;
        ChatScreen2.getInstance().selectScreenObject(LevelSelect.instance);
    }
}
