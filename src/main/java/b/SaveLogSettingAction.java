/*
 * On change, auto-login is on only for index 0, the Yes entry, and the flag is written under
 * "atlog".
 */
package b;

public final class SaveLogSettingAction implements Action {
   private final ChoiceItem choice;

   SaveLogSettingAction(ChoiceItem choice) {
      this.choice = choice;
   }

   public final void execute() {
      ScreenManager.logOn = this.choice.getSelectedIndex() == 0;
      ViTalk.writeSetting("atlog", ScreenManager.logOn);
   }
}
