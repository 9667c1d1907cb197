package b;
/**
 * Back key of the lobby: closes it, as ScreenManager.closeTable does, and returns to the home page.
 */
public final class LobbyBackAction implements Action {
    private ChatScreen3 screen;

    LobbyBackAction(ChatScreen3 screen) {
        this.screen = screen;
    }

    public final void execute() {
        ScreenManager.getInstance().removeScreen(this.screen);
        ChatScreen3.instance = null;
        ScreenManager.getInstance().selectScreenObject(LevelSelect.instance);
    }
}
