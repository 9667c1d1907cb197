package b;
/**
 * Back at the 36 table: asks to leave; the reply (3608) closes the table and brings the list back.
 */
public final class ContactsBackAction implements Action {
    private ChatScreen3 screen;

    ContactsBackAction(ChatScreen3 screen) {
        this.screen = screen;
    }

    public final void execute() {
        MessageHelper.sendKindFlag((byte) 2, ChatScreen3.roomId, ChatScreen3.currentUser, false);
    }
}
