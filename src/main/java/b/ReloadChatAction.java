/*
 * Reopens a chat's screen through ScreenManager, first preparing the chat for reload unless it is
 * silent or forced.
 */
package b;

public final class ReloadChatAction implements Action {

    private Chat chat;
    private final boolean silent;
    private final boolean forced;

    ReloadChatAction(Chat chat, boolean silent, boolean forced) {
        this.chat = chat;
        this.silent = silent;
        this.forced = forced;
    }

    public final void execute() {
        // prepareReload runs only when both flags are false; either flag alone skips it.
        if (!silent && !forced) {
            Chat.prepareReload(this.chat);
        }
        ScreenManager.getInstance().initScreen(Chat.screenId(this.chat), 0);
    }
}
