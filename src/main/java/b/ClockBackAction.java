package b;
/**
 * Back at the 45 table: asks to leave; the reply (4512) closes the table and brings the list back.
 */
public final class ClockBackAction implements Action {
    private ChatScreen3 screen;

    ClockBackAction(ChatScreen3 screen) {
        this.screen = screen;
    }

    public final void execute() {
        MessageHelper.sendKindFlag((byte) 3, ChatScreen3.roomId, null, false);
    }
}
