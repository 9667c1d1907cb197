/*
 * Passes the stored recipient and level 3 to MessageHelper.sendLevel when executed.
 */
package b;
public final class NotifyAction implements Action {
    private final String recipient;

    NotifyAction(ScreenManager screen, String recipient) {
        this.recipient = recipient;
    }

    public final void execute() {
        MessageHelper.sendLevel(this.recipient, 3);
    }
}
