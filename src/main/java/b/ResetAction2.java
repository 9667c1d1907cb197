package b;
/**
 * Resets the session, then every user in the contact list.
 */
public final class ResetAction2 implements Action {
    private ChatScreen2 screen;

    ResetAction2(ChatScreen2 screen) {
        this.screen = screen;
    }

    public final void execute() {
        ChatScreen2.finishClockGame(this.screen);

        for (byte index = 0; index < ContactList2.items.size(); ++index) {
            ChatUser user;
            (user = (ChatUser) ContactList2.items.elementAt(index)).reset();
        }
    }
}
