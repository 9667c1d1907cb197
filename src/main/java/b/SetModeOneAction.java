package b;
/**
 * Menu action that reports score mode 0 with a zero amount.
 */
public final class SetModeOneAction implements Action {
    private RoomScreen owner;

    SetModeOneAction(RoomScreen owner) {
        this.owner = owner;
    }

    public final void execute() {
        owner.reportScore(0, 0L);
    }
}
