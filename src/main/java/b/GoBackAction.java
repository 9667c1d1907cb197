/*
 * Menu soft key of the connect screen: removes the input row if it exists, then opens the screen's
 * menu with argument 0.
 */
package b;

public final class GoBackAction implements Action {
   private ConnectScreen screen;

   GoBackAction(ConnectScreen screen) {
      this.screen = screen;
   }

   public final void execute() {
      if(this.screen.inputField != null) {
         this.screen.removeItem(this.screen.inputField);
      }

      ScreenManager.getInstance().openMenu(this.screen.menuList, 0);
   }
}
