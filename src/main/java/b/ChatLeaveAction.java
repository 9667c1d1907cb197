/*
 * Sends a message of type 3712 whose two strings are, in order, the session's pending text and the
 * local user name.
 */
package b;
public final class ChatLeaveAction implements Action {

   ChatLeaveAction(ChatScreen screen) {
   }

   public final void execute() {
      String session = ScreenManager.getInstance().pendingText;
      String self = AppConfig.userName;
      String sessionText = session;
      Message message = new Message(3712, 40);
      MessageWriter.writeString(sessionText, message);
      MessageWriter.writeString(self, message);
      MessageSender.send(message);
   }
}
