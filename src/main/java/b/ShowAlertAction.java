package b;
/**
 * Menu action that shows the room's menu through ScreenManager with mode 2.
 */
public final class ShowAlertAction implements Action {
    private RoomScreen owner;

    ShowAlertAction(RoomScreen owner) {
        this.owner = owner;
    }

    public final void execute() {
        ScreenManager.getInstance().openMenu(RoomScreen.getMenu(owner), 2);
    }
}
