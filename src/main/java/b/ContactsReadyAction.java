package b;
/**
 * Ready at the 36 table (3604: table id, name); once the cards are dealt the key shows the own
 * cards instead.
 */
public final class ContactsReadyAction implements Action {
    private GameLobbyScreen screen;

    ContactsReadyAction(GameLobbyScreen screen) {
        this.screen = screen;
    }

    public final void execute() {
        ChatUser me = ThreeCardTable.getSelected();
        // Once the cards are dealt and this player is not yet done, the key shows the cards;
        // otherwise it sends ready.
        if (ThreeCardTable.dealt && !me.done) {
            // After the deal the same key shows the player's own cards to the table (3607: table id,
            // name, card ids); the echo turns them face up at every seat.
            byte[] hand = new byte[me.cards.size()];
            for (int index = 0; index < hand.length; index++) {
                // One byte per card id, in the order the cards sit in the hand.
                hand[index] = ((CardView) me.cards.elementAt(index)).value;
            }

            MessageHelper.sendNamedBytes(GameLobbyScreen.roomId, GameLobbyScreen.currentUser, hand);
            return;
        }

        // Fields go in the order of the header comment: table id first, then own name.
        Message message = new Message(3604, 36);
        MessageWriter.writeString(GameLobbyScreen.roomId, message);
        MessageWriter.writeString(GameLobbyScreen.currentUser, message);
        MessageSender.send(message);
    }
}
