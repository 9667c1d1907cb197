package b;

public final class CloseAction implements Action {
   CloseAction(ChatScreen2 screen) {
   }

   /**
    * Only hides the popup.
    */
   public final void execute() {
      ChatScreen2.getInstance().hidePopup();
   }
}
