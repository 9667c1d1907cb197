package b;
/**
 * Draw at the 45 table (4509: table id); the reply adds the drawn card to the hand.
 */
public final class ClockDrawAction implements Action {
    private GameLobbyScreen screen;

    ClockDrawAction(GameLobbyScreen screen) {
        this.screen = screen;
    }

    public final void execute() {
        Message message = new Message(4509, 45);
        MessageWriter.writeString(GameLobbyScreen.roomId, message);
        MessageSender.send(message);
        // The centre key is emptied at once, so it does nothing until a new command is set.
        this.screen.centerCommand = null;
    }
}
