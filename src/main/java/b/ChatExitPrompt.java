/*
 * Shows a leave confirmation whose yes choice runs ConfirmYesAction and whose no choice runs
 * ConfirmNoAction.
 */
package b;
public final class ChatExitPrompt implements Action {

   ChatExitPrompt(ChatScreen screen) {
   }

   public final void execute() {
      ScreenManager.getInstance().showPrompt(Strings.leaveConfirmText(), new MenuCommand(Strings.yesLabel(), new ConfirmYesAction(this)), null, new MenuCommand(Strings.noLabel(), new ConfirmNoAction(this)));
   }
}
