package b;
/**
 * Menu action that shows the room's menu through ChatScreen2 with mode 2.
 */
public final class ShowAlertAction implements Action {
    private RoomScreen owner;

    ShowAlertAction(RoomScreen owner) {
        this.owner = owner;
    }

    public final void execute() {
        ChatScreen2.getInstance().openMenu(RoomScreen.getMenu(owner), 2);
    }
}
