/*
 * Only hides the popup of the stored ScreenManager when this Action is executed.
 */
package b;
public final class RefreshAction4 implements Action {
    private ScreenManager screen;

    RefreshAction4(ScreenManager screen) {
        this.screen = screen;
    }

    public final void execute() {
        this.screen.hidePopup();
    }
}
