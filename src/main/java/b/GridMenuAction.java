/*
 * Opens the given menu with argument 2, where the connect screen's Menu key passes 0.
 */
package b;

public final class GridMenuAction implements Action {
   private final Menu menu;

   GridMenuAction(PageGridScreen screen, Menu menu) {
      this.menu = menu;
   }

   public final void execute() {
      ScreenManager.getInstance().openMenu(this.menu, 2);
   }
}
