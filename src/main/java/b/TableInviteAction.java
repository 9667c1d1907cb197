package b;
/**
 * Menu Invite at the table: opens the bet input, emptied (InviteInputConfirmAction sends the
 * amount).
 */
public final class TableInviteAction implements Action {
    private GameLobbyScreen screen;

    TableInviteAction(GameLobbyScreen screen) {
        this.screen = screen;
    }

    public final void execute() {
        TextInputScreen input = GameLobbyScreen.getInput();
        // The input is cleared each time it opens, so no amount typed earlier carries over.
        input.setText("");
        this.screen.addItem(input);
        this.screen.focus(input);
    }
}
