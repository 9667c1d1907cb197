package b;
/**
 * Resets the session, then every user in the contact list.
 */
public final class ResetAction2 implements Action {
    private ScreenManager screen;

    ResetAction2(ScreenManager screen) {
        this.screen = screen;
    }

    public final void execute() {
        ScreenManager.finishClockGame(this.screen);

        for (byte index = 0; index < ThreeCardTable.items.size(); ++index) {
            ChatUser user;
            (user = (ChatUser) ThreeCardTable.items.elementAt(index)).reset();
        }
    }
}
