package b;
/**
 * Menu key at the table: opens the table menu built when the table was shown.
 */
public final class GoMenuAction implements Action {
    private GameLobbyScreen screen;

    GoMenuAction(GameLobbyScreen screen) {
        this.screen = screen;
    }

    public final void execute() {
        // Each press wraps the shared menuItems in a new Menu, opened with mode 0.
        ScreenManager.getInstance().openMenu(new Menu(GameLobbyScreen.menuItems), 0);
    }
}
