package b;
import java.util.Vector;

/**
 * Menu Members at the 39 table: a popup with each seated player and the money.
 */
public final class TableMembersAction implements Action {
    private GameLobbyScreen screen;

    TableMembersAction(GameLobbyScreen screen) {
        this.screen = screen;
    }

    public final void execute() {
        Vector lines = new Vector();
        for (int index = 0; index < this.screen.players.length; index++) {
            ChatUser user = this.screen.players[index];
            // Empty seats and players without a name are skipped. The popup can therefore have
            // fewer lines than seats, or none at all.
            if (user != null && user.name != null) {
                lines.addElement(user.name + ": " + user.money + "$");
            }
        }

        String[] text = new String[lines.size()];
        lines.copyInto(text);
        ScreenManager.getInstance().showPromptList(text);
    }
}
