/*
 * Copies the choice's selected text into the input field, unless that text is exactly "---"; in
 * that case the field keeps its current text.
 */
package b;

public final class ApplyChoiceAction implements Action {
   private final ChoiceItem choice;
   private final TextInputScreen input;

   ApplyChoiceAction(ScreenManager screen, ChoiceItem choice, TextInputScreen input) {
      this.choice = choice;
      this.input = input;
   }

   public final void execute() {
      String selected;
      if(!(selected = this.choice.getSelectedText()).equals("---")) {
         this.input.setText(selected);
      }
   }
}
