package b;
/**
 * Menu action that passes the help text to the room's command handler.
 */
public final class ShowHelpAction implements Action {
    private RoomScreen owner;

    ShowHelpAction(RoomScreen owner) {
        this.owner = owner;
    }

    public final void execute() {
        owner.onCommand(Strings.helpText());
    }
}
