package b;
/**
 * Back on the table's chat line and Close on its bet input: closes the input, focus returns to
 * the table.
 */
public final class ChatInputBackAction implements Action {
    private GameLobbyScreen screen;
    private TextInputScreen input;
    private BaseScreen target;

    ChatInputBackAction(GameLobbyScreen screen, TextInputScreen input, BaseScreen target) {
        this.screen = screen;
        this.input = input;
        this.target = target;
    }

    /**
     * The typed text stays; only ChatInputSendAction empties the line before removing it.
     */
    public final void execute() {
        this.screen.removeItem(this.input);
        this.screen.focus(this.target);
    }
}
