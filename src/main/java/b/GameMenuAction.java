package b;
/**
 * Menu key during a 39 hand: the same table menu as before the deal.
 */
public final class GameMenuAction implements Action {
    private GameLobbyScreen screen;

    GameMenuAction(GameLobbyScreen screen) {
        this.screen = screen;
    }

    public final void execute() {
        // The menu is read from the screen at each key press, not stored here.
        ScreenManager.getInstance().openMenu(this.screen.menu, 0);
    }
}
