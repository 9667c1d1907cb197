/*
 * Removes the given form from the screen manager and does nothing else.
 */
package b;

public final class OpenFormAction implements Action {
   private ScreenManager screen;
   private final Screen form;

   OpenFormAction(ScreenManager screen, Screen form) {
      this.screen = screen;
      this.form = form;
   }

   public final void execute() {
      this.screen.removeScreen(this.form);
   }
}
