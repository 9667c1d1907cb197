package b;
/**
 * Closes the popup of the shared ScreenManager instance.
 */
public final class ReloadAction2 implements Action {
    ReloadAction2(ScreenManager screen) {
    }

    public final void execute() {
        ScreenManager.getInstance().hidePopup();
    }
}
