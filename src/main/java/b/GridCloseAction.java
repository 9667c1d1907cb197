package b;
/**
 * Closes the lobby: its tab goes and the next table list builds a new one.
 */
public final class GridCloseAction implements Action {
    private GameLobbyScreen screen;

    GridCloseAction(GameLobbyScreen screen) {
        this.screen = screen;
    }

    public final void execute() {
        ScreenManager.getInstance().removeScreen(this.screen);
        // The field is cleared after removal, so nothing reaches the closed lobby through
        // instance.
        GameLobbyScreen.instance = null;
    }
}
