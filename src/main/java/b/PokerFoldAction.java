package b;
/**
 * Menu action that reports score mode 2 with a zero amount.
 */
public final class PokerFoldAction implements Action {
    private RoomScreen owner;

    PokerFoldAction(RoomScreen owner) {
        this.owner = owner;
    }

    public final void execute() {
        // Mode 2 with a zero amount. Nothing else is sent from here.
        owner.reportScore(2, 0L);
    }
}
