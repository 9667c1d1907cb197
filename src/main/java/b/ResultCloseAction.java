package b;
/**
 * Close on the 39 results popup.
 */
public final class ResultCloseAction implements Action {
    private GameLobbyScreen screen;

    ResultCloseAction(GameLobbyScreen screen) {
        this.screen = screen;
    }

    public final void execute() {
        // Only hides the popup; the players are not rebuilt, unlike ResultContinueAction.
        ScreenManager.getInstance().hidePopup();
    }
}
