/*
 * Login soft key: removes the input row if it exists, clears the manager's dirty flag, then runs
 * submitLogin's field checks and connection.
 */
package b;

public final class ReturnToConnectAction implements Action {
   private ConnectScreen screen;

   ReturnToConnectAction(ConnectScreen screen) {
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
