package b;
/**
 * Menu action that reports score mode 0 with a zero amount.
 */
public final class PokerCallAction implements Action {
    private RoomScreen owner;

    PokerCallAction(RoomScreen owner) {
        this.owner = owner;
    }

    public final void execute() {
        // Mode 0 with no amount. Only the mode number differs from the other poker actions.
        owner.reportScore(0, 0L);
    }
}
