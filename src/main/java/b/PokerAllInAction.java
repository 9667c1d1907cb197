package b;
/**
 * Menu action that reports score mode 3 with a zero amount.
 */
public final class PokerAllInAction implements Action {
    private RoomScreen owner;

    PokerAllInAction(RoomScreen owner) {
        this.owner = owner;
    }

    public final void execute() {
        // The amount is zero, so mode 3 alone tells reportScore what happened.
        owner.reportScore(3, 0L);
    }
}
