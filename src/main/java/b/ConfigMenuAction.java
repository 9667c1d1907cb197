package b;
/**
 * Menu key at the table: opens the table menu built when the table was shown.
 */
public final class ConfigMenuAction implements Action {
    private ChatScreen3 screen;

    ConfigMenuAction(ChatScreen3 screen) {
        this.screen = screen;
    }

    public final void execute() {
        ScreenManager.getInstance().openMenu(new Menu(ChatScreen3.menuItems), 0);
    }
}
