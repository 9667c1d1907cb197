package b;
/**
 * Menu key at the 39 table: opens the table menu built in initPlayers.
 */
public final class TableMenuAction implements Action {
    private GameLobbyScreen screen;

    TableMenuAction(GameLobbyScreen screen) {
        this.screen = screen;
    }

    public final void execute() {
        // The menu field is read when the key is pressed, so a menu rebuilt later is the one that
        // opens.
        ScreenManager.getInstance().openMenu(this.screen.menu, 0);
    }
}
