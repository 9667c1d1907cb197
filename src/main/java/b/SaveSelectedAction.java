/*
 * Sends the action menu's current text with kind 42 and the room and player ids. The text is read
 * before the menu is closed.
 */
package b;
public final class SaveSelectedAction implements Action {
    private RoomScreen owner;

    SaveSelectedAction(RoomScreen owner) {
        this.owner = owner;
    }

    public final void execute() {
        MessageHelper.sendKindPair((byte) 42, owner.roomId, AppConfig.playerId, RoomScreen.getActionMenu(owner).getText());
        owner.closeMenu(RoomScreen.getActionMenu(owner));
    }
}
