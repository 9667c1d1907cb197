/*
 * Sets the ScreenManager busy flag and sends the player status with the flag false.
 */
package b;
public final class ToggleFlagAction implements Action {

   ToggleFlagAction(ChatScreen screen) {
   }

   public final void execute() {
      ScreenManager.getInstance().busy = true;
      MessageHelper.sendPlayerStatus(ScreenManager.getInstance().pendingText, AppConfig.userName, false);
   }
}
