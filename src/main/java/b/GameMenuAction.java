package b;
/**
 * Menu key during a 39 hand: the same table menu as before the deal.
 */
public final class GameMenuAction implements Action {
    private ChatScreen3 screen;

    GameMenuAction(ChatScreen3 screen) {
        this.screen = screen;
    }

    public final void execute() {
        ScreenManager.getInstance().openMenu(this.screen.menu, 0);
    }
}
