/*
 * Closes the popup and shows a user list on the chat screen.
 */
package b;
import java.util.Vector;

public final class ChatRefreshAction implements Action {

   private ChatScreen owner;
   private final Vector users;


   ChatRefreshAction(ChatScreen view, Vector users) {
      this.owner = view;
      this.users = users;
   }

   public final void execute() {
      ScreenManager.getInstance().hidePopup();
      // A pending list wins and is cleared after use, so it is shown once; otherwise the list
      // given at construction is shown.
      if(ChatScreen.getPending(this.owner) != null) {
         this.owner.showUsers(ChatScreen.getPending(this.owner));
         ChatScreen.clearPending(this.owner, (Vector)null);
      } else {
         this.owner.showUsers(this.users);
      }

   }
}
