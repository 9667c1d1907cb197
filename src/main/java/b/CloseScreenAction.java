/*
 * Hides the ScreenManager popup when executed and holds no state.
 */
package b;

public final class CloseScreenAction implements Action {

    CloseScreenAction() {}

    public final void execute() {
        ScreenManager.getInstance().hidePopup();
    }
}
