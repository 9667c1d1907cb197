package b;
/**
 * Quits the application; the screen argument is not used.
 */
public final class ExitAction3 implements Action {
    ExitAction3(ScreenManager screen) {
    }

    public final void execute() {
        ViTalk app = ViTalk.instance;
        ViTalk.quit();
    }
}
