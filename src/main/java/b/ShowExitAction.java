/*
 * Cancel command of the connecting prompt: disconnects first, then hides the prompt.
 */
package b;

public final class ShowExitAction implements Action {
   ShowExitAction(ConnectScreen screen) {
   }

   public final void execute() {
      MessageSender.disconnect();
      ScreenManager.getInstance().hidePopup();
   }
}
