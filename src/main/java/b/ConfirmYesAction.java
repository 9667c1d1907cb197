/*
 * Closes the popup, sets the ScreenManager busy flag, and sends the player status with the flag
 * true.
 */
package b;
public final class ConfirmYesAction implements Action {

   ConfirmYesAction(ChatExitPrompt prompt) {
   }

   public final void execute() {
      ScreenManager.getInstance().hidePopup();
      ScreenManager.getInstance().busy = true;
      MessageHelper.sendPlayerStatus(ScreenManager.getInstance().pendingText, AppConfig.userName, true);
   }
}
