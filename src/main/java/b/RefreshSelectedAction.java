/*
 * Closes the room's action menu through the room; nothing is sent or checked.
 */
package b;
public final class RefreshSelectedAction implements Action {
    private RoomScreen owner;

    RefreshSelectedAction(RoomScreen owner) {
        this.owner = owner;
    }

    public final void execute() {
        owner.closeMenu(RoomScreen.getActionMenu(owner));
    }
}
