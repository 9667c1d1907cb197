/*
 * Only hides the current popup, using the screen manager kept from construction.
 */
package b;

public final class RefreshOnceAction implements Action {
   private ScreenManager screen;

   RefreshOnceAction(ScreenManager screen) {
      this.screen = screen;
   }

   public final void execute() {
      this.screen.hidePopup();
   }
}
