/*
 * Empties the room's action menu text, then shows that menu again so it opens with no leftover
 * input.
 */
package b;
public final class ClearInputAction implements Action {
    private RoomScreen owner;

    ClearInputAction(RoomScreen owner) {
        this.owner = owner;
    }

    public final void execute() {
        RoomScreen.getActionMenu(owner).setText("");
        owner.showMenu(RoomScreen.getActionMenu(owner));
    }
}
