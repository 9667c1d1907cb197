package b;
/**
 * Quit during a 39 hand: asks first, then leaves the table as the menu's Back does.
 */
public final class GameQuitAction implements Action {
    private GameLobbyScreen screen;
    private GameSession session;

    GameQuitAction(GameLobbyScreen screen, GameSession session) {
        this.screen = screen;
        this.session = session;
    }

    public final void execute() {
        // Nothing is left at this point; leaving happens only through DialAction, which is given
        // the screen and not the session.
        ScreenManager.getInstance().showConfirm(Strings.leaveConfirmText(), new DialAction(this.screen));
    }
}
