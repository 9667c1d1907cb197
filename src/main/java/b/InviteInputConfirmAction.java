package b;
/**
 * Confirm on the bet input: sends the typed amount as the table's bet (3410, 3610, 4514, 4610,
 * 4709 by mode); text that is not a number does nothing and the input stays open. The server
 * answers with the bet it took, or a notice when it refuses it.
 */
public final class InviteInputConfirmAction implements Action {
    private GameLobbyScreen screen;
    private TextInputScreen input;
    private BaseScreen target;
    private byte mode;

    InviteInputConfirmAction(GameLobbyScreen screen, TextInputScreen input, BaseScreen target, byte mode) {
        this.screen = screen;
        this.input = input;
        this.target = target;
        this.mode = mode;
    }

    public final void execute() {
        long amount;
        try {
            amount = Long.parseLong(this.input.getText());
        } catch (Exception e) {
            // Text that does not parse leaves the input on screen and the focus where it is.
            return;
        }

        if (this.mode == 1 || this.mode == 2) {
            // Mode 1 sends this screen's game id and mode 2 the room id, each with the current
            // user.
            MessageHelper.sendKindTextLong(this.mode, this.mode == 1 ? this.screen.gameId : GameLobbyScreen.roomId, GameLobbyScreen.currentUser, amount);
        } else if (this.mode == 3 || this.mode == 4) {
            MessageHelper.sendKindLong(this.mode, GameLobbyScreen.roomId, amount);
        } else {
            Message message = new Message(4709, 47);
            MessageWriter.writeString(GameLobbyScreen.roomId, message);
            MessageWriter.writeLong(amount, message);
            MessageSender.send(message);
        }

        // The input is removed and focus moved to the target only after a send.
        this.screen.removeItem(this.input);
        this.screen.focus(this.target);
    }
}
