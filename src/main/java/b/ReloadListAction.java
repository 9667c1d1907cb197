/*
 * Closes the room's chat box through the room, with no check and no message sent.
 */
package b;
public final class ReloadListAction implements Action {
    private RoomScreen owner;

    ReloadListAction(RoomScreen owner) {
        this.owner = owner;
    }

    public final void execute() {
        owner.closeMenu(RoomScreen.getChatBox(owner));
    }
}
