package b;
/**
 * Lay down the melds at the 45 table (4511: table id); the reply shows them.
 */
public final class ClockCode4511Action implements Action {
    private ChatScreen3 screen;

    ClockCode4511Action(ChatScreen3 screen) {
        this.screen = screen;
    }

    public final void execute() {
        Message2 message = new Message2(4511, 45);
        MessageWriter.writeString(ChatScreen3.roomId, message);
        MessageSender.send(message);
        this.screen.centerCommand = null;
    }
}
