package b;
/**
 * Close on the 39 results popup.
 */
public final class ResultCloseAction implements Action {
    private ChatScreen3 screen;

    ResultCloseAction(ChatScreen3 screen) {
        this.screen = screen;
    }

    public final void execute() {
        ScreenManager.getInstance().hidePopup();
    }
}
