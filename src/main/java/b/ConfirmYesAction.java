package b;
public final class ConfirmYesAction implements Action {

   ConfirmYesAction(ChatExitPrompt prompt) {
   }

   /**
    * The popup is closed before sending; waitingReply marks that a reply is expected.
    */
   public final void execute() {
      ChatScreen2.getInstance().hidePopup();
      ChatScreen2.getInstance().busy = true;
      MessageHelper.sendPlayerStatus(ChatScreen2.getInstance().pendingText, AppConfig.userName, true);
   }
}
