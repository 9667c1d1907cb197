package b;
/**
 * Lay down the melds at the 45 table (4511: table id); the reply shows them.
 */
public final class ClockMeldAction implements Action {
    private GameLobbyScreen screen;

    ClockMeldAction(GameLobbyScreen screen) {
        this.screen = screen;
    }

    public final void execute() {
        Message message = new Message(4511, 45);
        MessageWriter.writeString(GameLobbyScreen.roomId, message);
        MessageSender.send(message);
        // Clearing the centre command stops a second meld request from the same key.
        this.screen.centerCommand = null;
    }
}
