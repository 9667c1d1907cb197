/*
 * Copies the choice's selected text into the input field. The null and zero-length checks keep it
 * from reading a selection when the choice has no options.
 */
package b;

public final class ApplySelectedAction implements Action {
   private final ChoiceItem choice;
   private final TextInputScreen input;

   ApplySelectedAction(ScreenManager screen, ChoiceItem choice, TextInputScreen input) {
      this.choice = choice;
      this.input = input;
   }

   public final void execute() {
      if(this.choice.options != null && this.choice.options.length != 0) {
         this.input.setText(this.choice.getSelectedText());
      }
   }
}
