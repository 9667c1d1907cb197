package b;
/**
 * Saves the state of the given screen.
 */
public final class SaveAction implements Action {
    private ChatScreen2 screen;

    SaveAction(ChatScreen2 screen) {
        this.screen = screen;
    }

    public final void execute() {
        ChatScreen2.finishScoreGame(this.screen);
    }
}
