/*
 * Settings menu entry: removes the input row if it exists, then builds or reuses the settings form
 * and shows it.
 */
package b;

public final class ShowSettingsAction implements Action {
   private ConnectScreen screen;

   ShowSettingsAction(ConnectScreen screen) {
      this.screen = screen;
   }

   public final void execute() {
      if(this.screen.inputField != null) {
         this.screen.removeItem(this.screen.inputField);
      }

      ConnectScreen.createSettings();
   }
}
