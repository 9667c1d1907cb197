package b;

public final class ShowDefaultAction implements Action {
   ShowDefaultAction(ChatScreen2 screen) {
   }

   /**
    * Closes the wait screen and the popup.
    */
   public final void execute() {
      ChatScreen2.getInstance().removeScreen(WaitScreen.screen);
      ChatScreen2.getInstance().hidePopup();
   }
}
