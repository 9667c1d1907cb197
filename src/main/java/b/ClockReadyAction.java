package b;
/**
 * Ready at the 45 table (4505: table id, name); the reply marks the ready players, the deal
 * follows.
 */
public final class ClockReadyAction implements Action {
    private ChatScreen3 screen;

    ClockReadyAction(ChatScreen3 screen) {
        this.screen = screen;
    }

    public final void execute() {
        Message2 message = new Message2(4505, 45);
        MessageWriter.writeString(ChatScreen3.roomId, message);
        MessageWriter.writeString(ChatScreen3.currentUser, message);
        MessageSender.send(message);
        this.screen.centerCommand = null;
    }
}
