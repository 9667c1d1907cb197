package b;
/**
 * Only closes the popup.
 */
public final class ResumeAction implements Action {
    private ChatScreen2 screen;

    ResumeAction(ChatScreen2 screen) {
        this.screen = screen;
    }

    public final void execute() {
        this.screen.hidePopup();
    }
}
