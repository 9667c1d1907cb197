package b;
/**
 * Ready at the 47 table (4704: table id, name); the reply marks the ready players, the boards
 * follow.
 */
public final class ConfigReadyAction implements Action {
    private GameLobbyScreen screen;

    ConfigReadyAction(GameLobbyScreen screen) {
        this.screen = screen;
    }

    public final void execute() {
        // The payload is the table id, then the player name, in that order; nothing is marked
        // ready locally.
        Message message = new Message(4704, 47);
        MessageWriter.writeString(GameLobbyScreen.roomId, message);
        MessageWriter.writeString(GameLobbyScreen.currentUser, message);
        MessageSender.send(message);
        this.screen.centerCommand = null;
    }
}
