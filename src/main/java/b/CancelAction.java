package b;
/**
 * Only closes the popup.
 */
public final class CancelAction implements Action {
    private ChatScreen2 screen;

    CancelAction(ChatScreen2 screen) {
        this.screen = screen;
    }

    public final void execute() {
        this.screen.hidePopup();
    }
}
