package b;

public final class DialAction implements Action {

    private ChatScreen3 config;

    DialAction(ChatScreen3 config) {
        this.config = config;
    }

    public final void execute() {
        // Kind flag 1 goes to the configured recipient through the shared home server.
        MessageHelper.sendKindFlag((byte)1, this.config.gameId, ChatScreen3.currentUser, false);
    }
}
