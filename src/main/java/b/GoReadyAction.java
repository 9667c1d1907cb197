package b;
/**
 * Ready at the Lines (46) table (4604: table id, name); the reply marks the ready players, the
 * board follows.
 */
public final class GoReadyAction implements Action {
    private GameLobbyScreen screen;

    GoReadyAction(GameLobbyScreen screen) {
        this.screen = screen;
    }

    public final void execute() {
        Message message = new Message(4604, 46);
        MessageWriter.writeString(GameLobbyScreen.roomId, message);
        MessageWriter.writeString(GameLobbyScreen.currentUser, message);
        MessageSender.send(message);
        // Removing the center command means this Ready cannot be pressed a second time.
        this.screen.centerCommand = null;
    }
}
