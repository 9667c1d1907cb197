package b;
/**
 * Lobby menu Info (game of mode 1): a popup with the selected table's number, bet, players and state.
 */
public final class InfoMode1Action implements Action {
    private GameLobbyScreen screen;

    InfoMode1Action(GameLobbyScreen screen) {
        this.screen = screen;
    }

    public final void execute() {
        // The focused item must be a PageGridScreen, or the cast throws. The title is passed to
        // describe.
        ScreenManager.getInstance().showPromptList(((PageGridScreen) this.screen.focused).describe(this.screen.title));
    }
}
