package b;

public final class ShowListAction3 implements Action {
   private final Menu menu;

   ShowListAction3(PageGridScreen screen, Menu menu) {
      this.menu = menu;
   }

   /**
    * Shows the menu with mode 2.
    */
   public final void execute() {
      ScreenManager.getInstance().openMenu(this.menu, 2);
   }
}
