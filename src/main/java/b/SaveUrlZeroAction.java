/*
 * Same steps as SaveUrlOneAction but with index 0: sends the value for the current call id, then
 * hides the popup.
 */
package b;

public final class SaveUrlZeroAction implements Action {
   private ScreenManager screen;
   private final String value;

   SaveUrlZeroAction(ScreenManager screen, String value) {
      this.screen = screen;
      this.value = value;
   }

   public final void execute() {
      MessageHelper.sendIndexed(CallPane.currentId, this.value, 0);
      this.screen.hidePopup();
   }
}
