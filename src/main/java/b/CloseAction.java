/*
 * Hides the current popup; the screen manager argument is not kept.
 */
package b;

public final class CloseAction implements Action {
   CloseAction(ScreenManager screen) {
   }

   public final void execute() {
      ScreenManager.getInstance().hidePopup();
   }
}
