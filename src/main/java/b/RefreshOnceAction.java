package b;

public final class RefreshOnceAction implements Action {
   private ChatScreen2 screen;

   RefreshOnceAction(ChatScreen2 screen) {
      this.screen = screen;
   }

   /**
    * Only hides the popup.
    */
   public final void execute() {
      this.screen.hidePopup();
   }
}
