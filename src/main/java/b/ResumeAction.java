/*
 * Hides the popup of the ScreenManager passed in when executed.
 */
package b;
public final class ResumeAction implements Action {
    private ScreenManager screen;

    ResumeAction(ScreenManager screen) {
        this.screen = screen;
    }

    public final void execute() {
        this.screen.hidePopup();
    }
}
