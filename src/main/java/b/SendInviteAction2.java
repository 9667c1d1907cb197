/*
 * Sets the ScreenManager busy flag and sends a type 3713 message carrying three strings in order:
 * the session's pending text, the local user name, and the player name bound from the submenu
 * entry.
 */
package b;
public final class SendInviteAction2 implements Action {

   private final String player;


   SendInviteAction2(ChatScreen screen, String user) {
      this.player = user;
   }

   public final void execute() {
      ScreenManager.getInstance().busy = true;
      String session = ScreenManager.getInstance().pendingText;
      String self = AppConfig.userName;
      String target = this.player;
      String selfName = self;
      String sessionText = session;
      Message message = new Message(3713, 40);
      MessageWriter.writeString(sessionText, message);
      MessageWriter.writeString(selfName, message);
      MessageWriter.writeString(target, message);
      MessageSender.send(message);
   }
}
