/*
 * Sends the stored value for CallPane.currentId with index 1, then hides the popup;
 * SaveUrlZeroAction differs only in the 0.
 */
package b;

public final class SaveUrlOneAction implements Action {
   private ScreenManager screen;
   private final String value;

   SaveUrlOneAction(ScreenManager screen, String value) {
      this.screen = screen;
      this.value = value;
   }

   public final void execute() {
      MessageHelper.sendIndexed(CallPane.currentId, this.value, 1);
      this.screen.hidePopup();
   }
}
