/*
 * Hides the current popup; the screen manager argument is ignored.
 */
package b;

public final class DismissAction implements Action {
   DismissAction(ScreenManager screen) {
   }

   public final void execute() {
      ScreenManager.getInstance().hidePopup();
   }
}
