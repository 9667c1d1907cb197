/*
 * Sends a message for the channel through MessageHelper.sendFlagged with the flag false, then
 * hides the popup. Unlike the join action, it adds no form.
 */
package b;
public final class ChannelOpenAction implements Action {
    private ScreenManager screen;
    private final String channel;

    ChannelOpenAction(ScreenManager screen, String channel) {
        this.screen = screen;
        this.channel = channel;
    }

    public final void execute() {
        MessageHelper.sendFlagged(this.channel, false);
        this.screen.hidePopup();
    }
}
