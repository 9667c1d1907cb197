/*
 * Only hides the current popup through the stored screen manager.
 */
package b;

public final class RefreshAction3 implements Action {
   private ScreenManager screen;

   RefreshAction3(ScreenManager screen) {
      this.screen = screen;
   }

   public final void execute() {
      this.screen.hidePopup();
   }
}
