/*
 * Takes the same steps as ShowDefaultAction: removes WaitScreen.screen from the manager, then
 * hides the popup.
 */
package b;

public final class ShowDefaultTwoAction implements Action {
   ShowDefaultTwoAction(ScreenManager screen) {
   }

   public final void execute() {
      ScreenManager.getInstance().removeScreen(WaitScreen.screen);
      ScreenManager.getInstance().hidePopup();
   }
}
