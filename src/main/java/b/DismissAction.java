package b;

public final class DismissAction implements Action {
   DismissAction(ChatScreen2 screen) {
   }

   /**
    * Only hides the popup.
    */
   public final void execute() {
      ChatScreen2.getInstance().hidePopup();
   }
}
