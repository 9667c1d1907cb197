package b;
/**
 * Ready at the 39 table (3405: table id, name); the reply marks the ready players.
 */
public final class TableReadyAction implements Action {
    private GameLobbyScreen screen;

    TableReadyAction(GameLobbyScreen screen) {
        this.screen = screen;
    }

    public final void execute() {
        Message message = new Message(3405, 39);
        // The table id goes first and the player name second; the fields must keep this order.
        MessageWriter.writeString(this.screen.gameId, message);
        MessageWriter.writeString(GameLobbyScreen.currentUser, message);
        MessageSender.send(message);
        // Clearing centerCommand removes the Ready key after one press, until something sets it
        // again.
        this.screen.centerCommand = null;
    }
}
