package b;
/**
 * Menu key of the lobby: opens the lobby menu (create, info, settings, home) on the left.
 */
public final class LobbyMenuAction implements Action {
    private ChatScreen3 screen;

    LobbyMenuAction(ChatScreen3 screen) {
        this.screen = screen;
    }

    public final void execute() {
        ScreenManager.getInstance().openMenu(new Menu(ChatScreen3.menuItems), 0);
    }
}
