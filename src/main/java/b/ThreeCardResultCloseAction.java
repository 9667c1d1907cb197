package b;
/**
 * Resets the session, then every user in the contact list.
 */
public final class ThreeCardResultCloseAction implements Action {
    private ScreenManager screen;

    ThreeCardResultCloseAction(ScreenManager screen) {
        this.screen = screen;
    }

    public final void execute() {
        ScreenManager.finishClockGame(this.screen);

        // The byte counter suits at most 127 users; items must not be null, as clears() leaves it.
        for (byte index = 0; index < ThreeCardTable.items.size(); ++index) {
            ChatUser user;
            (user = (ChatUser) ThreeCardTable.items.elementAt(index)).reset();
        }
    }
}
