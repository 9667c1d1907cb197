/*
 * Login menu entry, also run for auto-login. It takes the same steps as the soft key: removes the
 * input row, clears dirty and calls submitLogin.
 */
package b;

public final class ReturnToLoginAction implements Action {
   private ConnectScreen screen;

   ReturnToLoginAction(ConnectScreen screen) {
      this.screen = screen;
   }

   public final void execute() {
      if(this.screen.inputField != null) {
         this.screen.removeItem(this.screen.inputField);
      }

      ScreenManager.instance.dirty = false;
      this.screen.submitLogin();
   }
}
