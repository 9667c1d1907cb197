package b;
/**
 * Menu action that passes the raise label, "2." followed by the raise text, to the room's
 * command handler.
 */
public final class PokerRaiseAction implements Action {
    private RoomScreen owner;

    PokerRaiseAction(RoomScreen owner) {
        this.owner = owner;
    }

    public final void execute() {
        // onCommand gets one string: "2." followed by the label. No amount travels with it.
        owner.onCommand(new StringBuffer("2.").append(Strings.raiseLabel()).toString());
    }
}
