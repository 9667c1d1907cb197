package b;
/**
 * Updates the session of the given screen.
 */
public final class UpdateAction implements Action {
    private ChatScreen2 screen;

    UpdateAction(ChatScreen2 screen) {
        this.screen = screen;
    }

    public final void execute() {
        ChatScreen2.finishCardGame(this.screen);
    }
}
