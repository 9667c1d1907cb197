package b;
/**
 * Lobby menu Create (game of mode 2): asks the server for a new table in the room; it answers with the game's join message.
 */
public final class CreateMode2Action implements Action {
    private GameLobbyScreen screen;

    CreateMode2Action(GameLobbyScreen screen) {
        this.screen = screen;
    }

    public final void execute() {
        // Kind 2 carries the room name, not a table id, since the table does not exist yet.
        MessageHelper.sendKindText((byte) 2, GameLobbyScreen.roomName);
    }
}
