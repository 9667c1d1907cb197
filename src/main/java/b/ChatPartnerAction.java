/*
 * Acts only when an opponent with a non-empty name is seated. If that opponent is ready, it sends
 * a type 3705 message carrying the session's pending text and then the local user name. Otherwise
 * it shows a notice naming the opponent as not ready.
 */
package b;
import javax.microedition.lcdui.Image;

public final class ChatPartnerAction implements Action {

   private ChatScreen owner;


   ChatPartnerAction(ChatScreen screen) {
      this.owner = screen;
   }

   public final void execute() {
      // A null opponent, or a null or empty name, makes the action do nothing.
      if(this.owner.opponent != null && this.owner.opponent.name != null && !this.owner.opponent.name.equals("")) {
         if(this.owner.opponent.ready) {
            String session = ScreenManager.getInstance().pendingText;
            String self = AppConfig.userName;
            String sessionText = session;
            Message message = new Message(3705, 40);
            MessageWriter.writeString(sessionText, message);
            MessageWriter.writeString(self, message);
            MessageSender.send(message);
         } else {
            ScreenManager.getInstance().showNotify(new StringBuffer(String.valueOf(this.owner.opponent.name)).append(" ").append(Strings.notReadyLabel()).toString(), (Image)null, 1);
         }
      }

   }
}
