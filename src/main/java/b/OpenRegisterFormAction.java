/*
 * Help menu entry: removes the connect screen's input row if it exists, then asks the screen
 * manager to open the register form.
 */
package b;

public final class OpenRegisterFormAction implements Action {
   private ConnectScreen screen;

   OpenRegisterFormAction(ConnectScreen screen) {
      this.screen = screen;
   }

   public final void execute() {
      if(this.screen.inputField != null) {
         this.screen.removeItem(this.screen.inputField);
      }

      ScreenManager.instance.openRegisterForm();
   }
}
