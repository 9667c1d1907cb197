/*
 * Closes the connect screen's input row without sending anything: it removes the field, returns
 * focus to the ID field and clears the typed text.
 */
package b;

public final class CloseInputRowAction implements Action {
   private ConnectScreen screen;
   private final TextInputScreen input;

   CloseInputRowAction(ConnectScreen screen, TextInputScreen input) {
      this.screen = screen;
      this.input = input;
   }

   public final void execute() {
      this.screen.removeItem(this.input);
      this.screen.focus(this.screen.idItem);
      this.input.setText("");
   }
}
