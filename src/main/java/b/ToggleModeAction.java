/*
 * Calls the room's exit handler with true only when the room's phase is 1, and with false
 * otherwise.
 */
package b;
public final class ToggleModeAction implements Action {
    private RoomScreen owner;

    ToggleModeAction(RoomScreen owner) {
        this.owner = owner;
    }

    public final void execute() {
        owner.onExit(owner.phase == 1);
    }
}
