package b;

public final class RefreshAction3 implements Action {
   private ChatScreen2 screen;

   RefreshAction3(ChatScreen2 screen) {
      this.screen = screen;
   }

   /**
    * Only hides the popup.
    */
   public final void execute() {
      this.screen.hidePopup();
   }
}
