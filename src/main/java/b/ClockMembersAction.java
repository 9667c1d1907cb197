package b;
import java.util.Vector;

/**
 * Menu Members: a popup with each player at the table and the money.
 */
public final class ClockMembersAction implements Action {
    private GameLobbyScreen screen;

    ClockMembersAction(GameLobbyScreen screen) {
        this.screen = screen;
    }

    public final void execute() {
        Vector seats = ClockState.items;
        // One line per seat in ClockState order, so the logged-in player comes first. items must
        // be set, or size() throws.
        String[] lines = new String[seats.size()];
        for (int index = 0; index < lines.length; index++) {
            ChatUser user = (ChatUser) seats.elementAt(index);
            lines[index] = user.name + ": " + user.money + "$";
        }

        ScreenManager.getInstance().showPromptList(lines);
    }
}
