package b;

/**
 * "Yes" on a conference invitation: answers it with true and opens the conference tab, named
 * after the inviter as the conferences this user starts are named after their owner.
 */
public final class AcceptInviteAction implements Action {
   private ScreenManager screen;
   private final String id;
   private final String inviter;
   private final String text;

   AcceptInviteAction(ScreenManager screen, String id, String inviter, String text) {
      this.screen = screen;
      this.id = id;
      this.inviter = inviter;
      this.text = text;
   }

   public final void execute() {
      this.screen.hidePopup();
      // The answer goes out before the tab opens and carries the inviter and this user's name.
      MessageHelper.sendCheckedText(this.id, true, this.inviter, AppConfig.userName);
      this.screen.openConference(this.id, null, this.inviter);
   }
}
