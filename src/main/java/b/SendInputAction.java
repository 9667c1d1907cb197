/*
 * Send key of the input row: removes the row and refocuses the ID field. It sends the typed text
 * before clearing it, since clearing first would send an empty string.
 */
package b;

public final class SendInputAction implements Action {
   private ConnectScreen screen;
   private final TextInputScreen input;

   SendInputAction(ConnectScreen screen, TextInputScreen input) {
      this.screen = screen;
      this.input = input;
   }

   public final void execute() {
      this.screen.removeItem(this.input);
      this.screen.focus(this.screen.idItem);
      MessageHelper.sendText(this.input.getText());
      this.input.setText("");
   }
}
