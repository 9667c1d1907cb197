/*
 * On change, sets the shared colour index from the choice and stores it in one assignment
 * expression.
 */
package b;

public final class SaveColorSettingAction implements Action {
   private final ChoiceItem choice;

   SaveColorSettingAction(ChoiceItem choice) {
      this.choice = choice;
   }

   public final void execute() {
      ViTalk.saveColorIndex(TextInputScreen.colorIndex = this.choice.getSelectedIndex());
   }
}
