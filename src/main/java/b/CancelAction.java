/*
 * Hides the popup of the ScreenManager passed at construction when executed.
 */
package b;
public final class CancelAction implements Action {
    private ScreenManager screen;

    CancelAction(ScreenManager screen) {
        this.screen = screen;
    }

    public final void execute() {
        this.screen.hidePopup();
    }
}
