/*
 * Hides the current popup, then sends a text flag set to true for this room and the local player.
 */
package b;
public final class SaveFlagAction implements Action {
    private RoomScreen owner;

    SaveFlagAction(RoomScreen owner) {
        this.owner = owner;
    }

    public final void execute() {
        ScreenManager.getInstance().hidePopup();
        MessageHelper.sendTextFlag(owner.roomId, AppConfig.playerId, true);
    }
}
