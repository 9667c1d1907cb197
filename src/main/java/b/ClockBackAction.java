package b;
/**
 * Back at the 45 table: asks to leave; the reply (4512) closes the table and brings the list back.
 */
public final class ClockBackAction implements Action {
    private GameLobbyScreen screen;

    ClockBackAction(GameLobbyScreen screen) {
        this.screen = screen;
    }

    public final void execute() {
        // The leave request carries kind 3 and the table id; the screen changes only when the
        // reply arrives.
        MessageHelper.sendKindFlag((byte) 3, GameLobbyScreen.roomId, null, false);
    }
}
