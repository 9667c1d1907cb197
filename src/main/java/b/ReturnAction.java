package b;

public final class ReturnAction implements Action {
   private ChatScreen2 screen;

   ReturnAction(ChatScreen2 screen) {
      this.screen = screen;
   }

   /**
    * Only hides the popup.
    */
   public final void execute() {
      this.screen.hidePopup();
   }
}
