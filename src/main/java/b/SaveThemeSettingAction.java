/*
 * Only sets the theme index; it is persisted when the settings Save command runs.
 */
package b;

public final class SaveThemeSettingAction implements Action {
   private final ChoiceItem choice;

   SaveThemeSettingAction(ChoiceItem choice) {
      this.choice = choice;
   }

   public final void execute() {
      Colors.themeIndex = this.choice.getSelectedIndex();
   }
}
