/*
 * Passes the stored ScreenManager to the static ScreenManager.finishCardGame when executed.
 */
package b;
public final class UpdateAction implements Action {
    private ScreenManager screen;

    UpdateAction(ScreenManager screen) {
        this.screen = screen;
    }

    public final void execute() {
        ScreenManager.finishCardGame(this.screen);
    }
}
