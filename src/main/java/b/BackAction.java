/*
 * Hides the popup of the given ScreenManager when this Action is executed.
 */
package b;
public final class BackAction implements Action {
    private ScreenManager screen;

    BackAction(ScreenManager screen) {
        this.screen = screen;
    }

    public final void execute() {
        this.screen.hidePopup();
    }
}
