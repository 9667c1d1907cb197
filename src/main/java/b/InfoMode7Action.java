package b;
/**
 * Lobby menu Info (game of mode 7): a popup with the selected table's number, bet, players and state.
 */
public final class InfoMode7Action implements Action {
    private GameLobbyScreen screen;

    InfoMode7Action(GameLobbyScreen screen) {
        this.screen = screen;
    }

    public final void execute() {
        // The focused item must be a PageGridScreen; any other focus throws a ClassCastException
        // here.
        ScreenManager.getInstance().showPromptList(((PageGridScreen) this.screen.focused).describe(this.screen.title));
    }
}
