/*
 * Hides the ScreenManager popup; the chat passed to the constructor is not kept.
 */
package b;

public final class HideScreenAction implements Action {

    HideScreenAction(Chat chat) {}


    public final void execute() {
        ScreenManager.getInstance().hidePopup();
    }
}
