/*
 * Hides the current popup on the stored screen manager and nothing more.
 */
package b;

public final class ReturnAction implements Action {
   private ScreenManager screen;

   ReturnAction(ScreenManager screen) {
      this.screen = screen;
   }

   public final void execute() {
      this.screen.hidePopup();
   }
}
