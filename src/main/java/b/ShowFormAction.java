/*
 * Removes the given form, then selects the first tab; the screen manager argument is not kept.
 */
package b;

public final class ShowFormAction implements Action {
   private final Screen form;

   ShowFormAction(ScreenManager screen, Screen form) {
      this.form = form;
   }

   public final void execute() {
      ScreenManager.getInstance().removeScreen(this.form);
      ScreenManager.getInstance().selectFirstTab();
   }
}
