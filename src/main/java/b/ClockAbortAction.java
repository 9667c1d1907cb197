package b;
/**
 * Eat at the 45 table, offered on the right key when the last discard can be eaten (4508: table
 * id).
 */
public final class ClockAbortAction implements Action {
    private GameLobbyScreen screen;

    ClockAbortAction(GameLobbyScreen screen) {
        this.screen = screen;
    }

    public final void execute() {
        Message message = new Message(4508, 45);
        MessageWriter.writeString(GameLobbyScreen.roomId, message);
        MessageSender.send(message);
        // Ends the local turn at once, without waiting for the server's reply.
        this.screen.setTurn(false);
    }
}
