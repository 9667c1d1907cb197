package b;
/**
 * Disconnects first, then closes the popup.
 */
public final class LogoutAction implements Action {
    private ChatScreen2 screen;

    LogoutAction(ChatScreen2 screen) {
        this.screen = screen;
    }

    public final void execute() {
        MessageSender.disconnect();
        this.screen.hidePopup();
    }
}
