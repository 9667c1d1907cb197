package b;
/**
 * Lobby menu Create (game of mode 1): asks the server for a new table in the room; it answers with the game's join message.
 */
public final class CreateMode1Action implements Action {
    private GameLobbyScreen screen;

    CreateMode1Action(GameLobbyScreen screen) {
        this.screen = screen;
    }

    public final void execute() {
        // Kind 1 carries the room name, not a table id, since the table does not exist yet.
        MessageHelper.sendKindText((byte) 1, GameLobbyScreen.roomName);
    }
}
