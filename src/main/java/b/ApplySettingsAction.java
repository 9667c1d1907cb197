/*
 * Handles the settings Save command. A changed language index asks for confirmation to restart.
 * Either way, focus then moves to the main menu's entry at index 1, the settings screen is removed
 * and the theme index is persisted.
 */
package b;

public final class ApplySettingsAction implements Action {
   private final ChoiceItem languageChoice;

   ApplySettingsAction(ChoiceItem languageChoice) {
      this.languageChoice = languageChoice;
   }

   public final void execute() {
      if(this.languageChoice.getSelectedIndex() != Strings.language) {
         ScreenManager.getInstance().showConfirm(Strings.restartPrompt(), new ConfirmSettingAction(this, this.languageChoice));
      }

      ScreenManager.getInstance().mainMenu.setFocusIndex(1);
      ScreenManager.getInstance().removeScreen(ConnectScreen.getSettingsScreen());
      ViTalk.saveTheme(Colors.themeIndex);
   }
}
