/*
 * Disconnects through MessageSender, then hides the popup of the stored ScreenManager.
 */
package b;
public final class LogoutAction implements Action {
    private ScreenManager screen;

    LogoutAction(ScreenManager screen) {
        this.screen = screen;
    }

    public final void execute() {
        MessageSender.disconnect();
        this.screen.hidePopup();
    }
}
