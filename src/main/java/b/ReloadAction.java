package b;

public final class ReloadAction implements Action {
   private ChatScreen2 screen;

   ReloadAction(ChatScreen2 screen) {
      this.screen = screen;
   }

   /**
    * Only hides the popup.
    */
   public final void execute() {
      this.screen.hidePopup();
   }
}
