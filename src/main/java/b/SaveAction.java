/*
 * Passes the stored ScreenManager to the static ScreenManager.finishScoreGame when executed.
 */
package b;
public final class SaveAction implements Action {
    private ScreenManager screen;

    SaveAction(ScreenManager screen) {
        this.screen = screen;
    }

    public final void execute() {
        ScreenManager.finishScoreGame(this.screen);
    }
}
