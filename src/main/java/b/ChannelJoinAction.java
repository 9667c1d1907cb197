/*
 * Joins a channel by sending it a flagged message and opening a RecordForm for it. The form is
 * named after the channel and has state 2. The last tab is then selected and the popup closed.
 */
package b;
public final class ChannelJoinAction implements Action {
    private ScreenManager screen;
    private final String channel;

    ChannelJoinAction(ScreenManager screen, String channel) {
        this.screen = screen;
        this.channel = channel;
    }

    public final void execute() {
        MessageHelper.sendFlagged(this.channel, true);
        RecordForm form = new RecordForm(this.channel);
        form.name = this.channel;
        form.state = 2;
        this.screen.addScreenIfNew(form);
        // This runs after addScreenIfNew so that the selection sees any form just added.
        this.screen.selectLastTab();
        this.screen.hidePopup();
    }
}
