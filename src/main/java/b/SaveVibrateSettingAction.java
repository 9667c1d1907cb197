/*
 * On change, vibration is on only for index 0, the Yes entry listed first, and the flag is written
 * under "vibrate".
 */
package b;

public final class SaveVibrateSettingAction implements Action {
   private final ChoiceItem choice;

   SaveVibrateSettingAction(ChoiceItem choice) {
      this.choice = choice;
   }

   public final void execute() {
      ScreenManager.vibrateOn = this.choice.getSelectedIndex() == 0;
      ViTalk.writeSetting("vibrate", ScreenManager.vibrateOn);
   }
}
