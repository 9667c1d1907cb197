package b;
/**
 * Back at the 47 table: asks to leave; the reply (4707) closes the table and brings the list back.
 */
public final class ConfigBackAction implements Action {
    private GameLobbyScreen screen;

    ConfigBackAction(GameLobbyScreen screen) {
        this.screen = screen;
    }

    public final void execute() {
        // Only the request is sent; nothing on this screen changes until the reply arrives.
        MessageHelper.sendKindFlag((byte) 5, GameLobbyScreen.roomId, null, false);
    }
}
