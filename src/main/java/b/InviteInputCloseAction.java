package b;
/**
 * Close on the bet input: closes it, focus returns to the table.
 */
public final class InviteInputCloseAction implements Action {
    private ChatScreen3 screen;
    private TextInputScreen input;
    private BaseScreen target;

    InviteInputCloseAction(ChatScreen3 screen, TextInputScreen input, BaseScreen target) {
        this.screen = screen;
        this.input = input;
        this.target = target;
    }

    public final void execute() {
        this.screen.removeItem(this.input);
        this.screen.focus(this.target);
    }
}
