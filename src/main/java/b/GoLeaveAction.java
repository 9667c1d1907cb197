package b;
/**
 * Back at the Lines (46) table: tells the server (4608) and asks for the table list again; named
 * apart from GoBackAction, the login screen's back key.
 */
public final class GoLeaveAction implements Action {
    private GameLobbyScreen screen;

    GoLeaveAction(GameLobbyScreen screen) {
        this.screen = screen;
    }

    public final void execute() {
        // The server is told first, then the table screen closes with code 4.
        MessageHelper.sendRaw(GameLobbyScreen.roomId);
        GameLobbyScreen.close((byte) 4);
    }
}
