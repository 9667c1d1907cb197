package b;
/**
 * Lobby menu Create (chinese chess, mode 6): a join request naming the room instead of a table.
 * The server opens a table and answers with its join message (3703); connected makes the client
 * take that reply's table id as the one joined.
 */
public final class CreateMode6Action implements Action {
    private GameLobbyScreen screen;

    CreateMode6Action(GameLobbyScreen screen) {
        this.screen = screen;
    }

    public final void execute() {
        // Set before the request goes out, so it is already in place however fast the server's
        // reply arrives.
        ScreenManager.getInstance().connected = true;
        MessageHelper.sendPlayerObserving(GameLobbyScreen.roomName, GameLobbyScreen.currentUser, false);
    }
}
