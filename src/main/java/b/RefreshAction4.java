package b;
/**
 * Only closes the popup.
 */
public final class RefreshAction4 implements Action {
    private ChatScreen2 screen;

    RefreshAction4(ChatScreen2 screen) {
        this.screen = screen;
    }

    public final void execute() {
        this.screen.hidePopup();
    }
}
