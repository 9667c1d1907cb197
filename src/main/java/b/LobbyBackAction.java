package b;
/**
 * Back key of the lobby: closes it, as ScreenManager.closeTable does, and returns to the home page.
 */
public final class LobbyBackAction implements Action {
    private GameLobbyScreen screen;

    LobbyBackAction(GameLobbyScreen screen) {
        this.screen = screen;
    }

    public final void execute() {
        // The screen is removed before the static instance is cleared. Clearing it stops later
        // code from reaching the removed lobby through GameLobbyScreen.instance.
        ScreenManager.getInstance().removeScreen(this.screen);
        GameLobbyScreen.instance = null;
        ScreenManager.getInstance().selectScreenObject(LevelSelect.instance);
    }
}
