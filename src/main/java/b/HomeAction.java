package b;
/**
 * Lobby menu Home: shows the home tile page; the lobby stays open in its tab.
 */
public final class HomeAction implements Action {
    private GameLobbyScreen screen;

    HomeAction(GameLobbyScreen screen) {
        this.screen = screen;
    }

    public final void execute() {
        // Selecting switches the shown screen without removing this lobby.
        ScreenManager.getInstance().selectScreenObject(LevelSelect.instance);
    }
}
