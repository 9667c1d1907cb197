/*
 * Calls the static ViTalk.quit when this Action is executed.
 */
package b;
public final class QuitAction implements Action {
    QuitAction(ScreenManager screen) {
    }

    public final void execute() {
        ViTalk.quit();
    }
}
