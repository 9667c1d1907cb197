package b;
/**
 * Host's players submenu at the 36 table: sends that player away (3608 with the kick flag).
 */
public final class ContactsPlayerAction implements Action {
    private GameLobbyScreen screen;
    private byte position;

    ContactsPlayerAction(GameLobbyScreen screen, byte position) {
        this.screen = screen;
        this.position = position;
    }

    public final void execute() {
        // position is read against ThreeCardTable.items only when the key is pressed, so it must
        // still point at that player's seat.
        MessageHelper.sendKindFlag((byte) 2, GameLobbyScreen.roomId, ((ChatUser) ThreeCardTable.items.elementAt(this.position)).name, true);
    }
}
