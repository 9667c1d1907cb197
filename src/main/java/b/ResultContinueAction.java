package b;
/**
 * Next after a 39 hand: the players still seated sit down again for the next hand.
 */
public final class ResultContinueAction implements Action {
    private GameLobbyScreen screen;

    ResultContinueAction(GameLobbyScreen screen) {
        this.screen = screen;
    }

    public final void execute() {
        ScreenManager.getInstance().hidePopup();
        this.screen.rebuildPlayers();
        // Called after rebuildPlayers; activeCount is cast to byte, so values above 127 wrap
        // negative.
        this.screen.initPlayers((byte) this.screen.activeCount, this.screen.activeNames, this.screen.activeScores, this.screen.activeLevels);
    }
}
