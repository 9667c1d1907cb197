/*
 * Hides the current popup through the shared screen manager, then clears the room's exited flag.
 */
package b;
public final class CloseDisplayAction implements Action {
    private RoomScreen owner;

    CloseDisplayAction(RoomScreen owner) {
        this.owner = owner;
    }

    public final void execute() {
        ScreenManager.getInstance().hidePopup();
        owner.exited = false;
    }
}
