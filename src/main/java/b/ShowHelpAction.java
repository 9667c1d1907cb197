package b;
/**
 * Menu action that passes the stop label to the room's command handler.
 */
public final class ShowHelpAction implements Action {
    private RoomScreen owner;

    ShowHelpAction(RoomScreen owner) {
        this.owner = owner;
    }

    public final void execute() {
        owner.onCommand(Strings.stopLabel());
    }
}
