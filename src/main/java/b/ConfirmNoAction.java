/*
 * Closes the leave confirmation popup without sending anything.
 */
package b;
public final class ConfirmNoAction implements Action {

   ConfirmNoAction(ChatExitPrompt prompt) {
   }

   public final void execute() {
      ScreenManager.getInstance().hidePopup();
   }
}
