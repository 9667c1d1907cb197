/*
 * Sends kind flag 1 through MessageHelper for the lobby's game id and the current user, with the
 * last argument false.
 */
package b;

public final class DialAction implements Action {

    private GameLobbyScreen config;

    DialAction(GameLobbyScreen config) {
        this.config = config;
    }

    public final void execute() {
        MessageHelper.sendKindFlag((byte)1, this.config.gameId, GameLobbyScreen.currentUser, false);
    }
}
