/*
 * Does nothing but hide the current popup on the stored screen manager.
 */
package b;

public final class ReloadAction implements Action {
   private ScreenManager screen;

   ReloadAction(ScreenManager screen) {
      this.screen = screen;
   }

   public final void execute() {
      this.screen.hidePopup();
   }
}
