package b;
/**
 * Quits the application; the screen argument is not used.
 */
public final class QuitAction implements Action {
    QuitAction(ChatScreen2 screen) {
    }

    public final void execute() {
        ViTalk app = ViTalk.instance;
        ViTalk.quit();
    }
}
