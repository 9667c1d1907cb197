package b;
/**
 * Lobby menu Create (game of mode 5): asks the server for a new table in the room; it answers with the game's join message.
 */
public final class CreateMode5Action implements Action {
    private GameLobbyScreen screen;

    CreateMode5Action(GameLobbyScreen screen) {
        this.screen = screen;
    }

    public final void execute() {
        // Kind 5 carries the room name, not a table id, since the table does not exist yet.
        MessageHelper.sendKindText((byte) 5, GameLobbyScreen.roomName);
    }
}
