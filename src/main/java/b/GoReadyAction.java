package b;
/**
 * Ready at the Lines (46) table (4604: table id, name); the reply marks the ready players, the
 * board follows.
 */
public final class GoReadyAction implements Action {
    private ChatScreen3 screen;

    GoReadyAction(ChatScreen3 screen) {
        this.screen = screen;
    }

    public final void execute() {
        Message2 message = new Message2(4604, 46);
        MessageWriter.writeString(ChatScreen3.roomId, message);
        MessageWriter.writeString(ChatScreen3.currentUser, message);
        MessageSender.send(message);
        this.screen.centerCommand = null;
    }
}
