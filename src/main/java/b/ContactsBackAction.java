package b;
/**
 * Back at the 36 table: asks to leave; the reply (3608) closes the table and brings the list back.
 */
public final class ContactsBackAction implements Action {
    private GameLobbyScreen screen;

    ContactsBackAction(GameLobbyScreen screen) {
        this.screen = screen;
    }

    public final void execute() {
        // Sends our own name with flag false, which asks to leave; ContactsPlayerAction sends
        // another name with true to kick.
        MessageHelper.sendKindFlag((byte) 2, GameLobbyScreen.roomId, GameLobbyScreen.currentUser, false);
    }
}
