package b;
/**
 * Host's players submenu at the 39 table: sends that player away (3409 with the kick flag).
 */
public final class PlayerSelectAction implements Action {
    private GameLobbyScreen screen;
    private byte index;

    PlayerSelectAction(GameLobbyScreen screen, byte index) {
        this.screen = screen;
        this.index = index;
    }

    public final void execute() {
        // index is applied to players as they are when run. If the list changed since the menu was
        // built, it may name another player.
        MessageHelper.sendKindFlag((byte) 1, this.screen.gameId, this.screen.players[this.index].name, true);
    }
}
