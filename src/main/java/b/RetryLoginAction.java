/*
 * Confirm action for an ID that isKnownId rejected: connects anyway, skipping submitLogin's
 * checks, which have already passed.
 */
package b;

public final class RetryLoginAction implements Action {
   private ConnectScreen screen;

   RetryLoginAction(ConnectScreen screen) {
      this.screen = screen;
   }

   public final void execute() {
      this.screen.connectToServer();
   }
}
