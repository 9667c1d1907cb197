/*
 * Second step after a language change: stores the selected language index, then quits the
 * application. The parent action is not kept.
 */
package b;

public final class ConfirmSettingAction implements Action {
   private final ChoiceItem languageChoice;

   ConfirmSettingAction(ApplySettingsAction parent, ChoiceItem languageChoice) {
      this.languageChoice = languageChoice;
   }

   public final void execute() {
      ViTalk.saveLanguage(this.languageChoice.getSelectedIndex());
      ViTalk.quit();
   }
}
