package b;
/**
 * Send on the table's chat line: the text goes to the table of that mode (1 the 39 table, else
 * GameLobbyScreen.roomId), then the line closes.
 */
public final class ChatInputSendAction implements Action {
    private GameLobbyScreen screen;
    private TextInputScreen input;
    private BaseScreen target;
    private byte mode;

    ChatInputSendAction(GameLobbyScreen screen, TextInputScreen input, BaseScreen target, byte mode) {
        this.screen = screen;
        this.input = input;
        this.target = target;
        this.mode = mode;
    }

    public final void execute() {
        String text = this.input.getText();
        // An empty line sends nothing but still closes; the line is emptied either way.
        if (!text.equals("")) {
            // mode is passed through and also picks the id: mode 1 uses this screen's gameId.
            MessageHelper.sendKindPair(this.mode, this.mode == 1 ? this.screen.gameId : GameLobbyScreen.roomId, GameLobbyScreen.currentUser, text);
        }

        this.input.setText("");
        this.screen.removeItem(this.input);
        this.screen.focus(this.target);
    }
}
