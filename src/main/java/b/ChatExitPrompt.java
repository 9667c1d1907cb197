package b;
public final class ChatExitPrompt implements Action {

   ChatExitPrompt(ChatScreen screen) {
   }

   /**
    * Asks before leaving, and only the yes branch sends anything.
    */
   public final void execute() {
      ChatScreen2.getInstance().showConfirm(Texts.leaveConfirmText(), new Command2(Texts.yesLabel(), new ConfirmYesAction(this)), null, new Command2(Texts.noLabel(), new ConfirmNoAction(this)));
   }
}
