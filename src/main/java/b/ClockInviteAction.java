package b;
/**
 * Menu Invite at the table: opens the bet input, emptied (InviteInputConfirmAction sends the
 * amount).
 */
public final class ClockInviteAction implements Action {
    private ChatScreen3 screen;

    ClockInviteAction(ChatScreen3 screen) {
        this.screen = screen;
    }

    public final void execute() {
        TextInputScreen input = ChatScreen3.getInput();
        input.setText("");
        this.screen.addItem(input);
        this.screen.focus(input);
    }
}
