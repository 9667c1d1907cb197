package b;
/**
 * Only closes the popup.
 */
public final class BackAction implements Action {
    private ChatScreen2 screen;

    BackAction(ChatScreen2 screen) {
        this.screen = screen;
    }

    public final void execute() {
        this.screen.hidePopup();
    }
}
