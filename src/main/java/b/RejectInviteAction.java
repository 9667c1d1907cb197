package b;

/**
 * "No" on a conference invitation: answers it with false; no tab is opened.
 */
public final class RejectInviteAction implements Action {
   private ScreenManager screen;
   private final String id;
   private final String inviter;

   RejectInviteAction(ScreenManager screen, String id, String inviter) {
      this.screen = screen;
      this.id = id;
      this.inviter = inviter;
   }

   public final void execute() {
      this.screen.hidePopup();
      // Hides the popup first, then sends false with the id, inviter and current user name.
      MessageHelper.sendCheckedText(this.id, false, this.inviter, AppConfig.userName);
   }
}
