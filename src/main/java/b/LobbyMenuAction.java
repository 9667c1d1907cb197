package b;
/**
 * Menu key of the lobby: opens the lobby menu (create, info, settings, home) on the left.
 */
public final class LobbyMenuAction implements Action {
    private GameLobbyScreen screen;

    LobbyMenuAction(GameLobbyScreen screen) {
        this.screen = screen;
    }

    public final void execute() {
        // Each press wraps the shared menuItems in a new Menu, so its selection starts at the
        // first item.
        ScreenManager.getInstance().openMenu(new Menu(GameLobbyScreen.menuItems), 0);
    }
}
