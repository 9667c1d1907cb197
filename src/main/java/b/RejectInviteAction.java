package b;

/**
 * "No" on a conference invitation: answers it with false; no tab is opened.
 */
public final class RejectInviteAction implements Action {
   private ChatScreen2 screen;
   private final String id;
   private final String inviter;

   RejectInviteAction(ChatScreen2 screen, String id, String inviter) {
      this.screen = screen;
      this.id = id;
      this.inviter = inviter;
   }

   public final void execute() {
      this.screen.hidePopup();
      MessageHelper.sendCheckedText(this.id, false, this.inviter, AppConfig.userName);
   }
}
