package b;
/**
 * Start at the 39 table, the host's key (3406: table id); the server deals each player a hand.
 */
public final class TableStartAction implements Action {
    private GameLobbyScreen screen;

    TableStartAction(GameLobbyScreen screen) {
        this.screen = screen;
    }

    public final void execute() {
        Message message = new Message(3406, 39);
        MessageWriter.writeString(this.screen.gameId, message);
        MessageSender.send(message);
        // Clearing centerCommand removes the Start key after one press, until something sets it
        // again.
        this.screen.centerCommand = null;
    }
}
