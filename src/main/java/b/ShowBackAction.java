/*
 * Input menu entry: adds the input row back to the connect screen and gives it focus.
 */
package b;

public final class ShowBackAction implements Action {
   private ConnectScreen screen;

   ShowBackAction(ConnectScreen screen) {
      this.screen = screen;
   }

   public final void execute() {
      this.screen.addItem(this.screen.inputField);
      this.screen.focus(this.screen.inputField);
   }
}
