package b;
/**
 * Ready at the 45 table (4505: table id, name); the reply marks the ready players, the deal
 * follows.
 */
public final class ClockReadyAction implements Action {
    private GameLobbyScreen screen;

    ClockReadyAction(GameLobbyScreen screen) {
        this.screen = screen;
    }

    public final void execute() {
        Message message = new Message(4505, 45);
        MessageWriter.writeString(GameLobbyScreen.roomId, message);
        // The name follows the table id; 4505 carries these two strings in this order.
        MessageWriter.writeString(GameLobbyScreen.currentUser, message);
        MessageSender.send(message);
        this.screen.centerCommand = null;
    }
}
