package b;
/**
 * Back at the Lines (46) table: tells the server (4608) and asks for the table list again; named
 * apart from GoBackAction, the login screen's back key.
 */
public final class GoLeaveAction implements Action {
    private ChatScreen3 screen;

    GoLeaveAction(ChatScreen3 screen) {
        this.screen = screen;
    }

    public final void execute() {
        MessageHelper.sendRaw(ChatScreen3.roomId);
        ChatScreen3.close((byte) 4);
    }
}
