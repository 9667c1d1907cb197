package b;
/**
 * Discard at the 45 table: sends the card under the hand pointer (4507: table id, card id); the
 * echo takes it out of the hand.
 */
public final class ClockDiscardAction implements Action {
    private GameLobbyScreen screen;

    ClockDiscardAction(GameLobbyScreen screen) {
        this.screen = screen;
    }

    public final void execute() {
        Message message = new Message(4507, 45);
        MessageWriter.writeString(GameLobbyScreen.roomId, message);
        // Read before the pointer is reset. selectedIndex must lie inside the hand, or elementAt
        // throws.
        CardView card = (CardView) ClockState.getCurrentItem().cards.elementAt(ClockState.selectedIndex);
        MessageWriter.writeInt(card.value, message);
        // The pointer goes back to the first card, so it stays inside the hand once the echo
        // removes this one.
        ClockState.selectedIndex = 0;
        MessageSender.send(message);
        // Until a new centre command is set, the centre key sends nothing more.
        this.screen.centerCommand = null;
    }
}
