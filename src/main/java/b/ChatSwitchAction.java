/*
 * Attaches the chat screen's shared text field and focuses it for typing.
 */
package b;
public final class ChatSwitchAction implements Action {

   private ChatScreen owner;


   ChatSwitchAction(ChatScreen screen) {
      this.owner = screen;
   }

   public final void execute() {
      ChatScreen.restoreMenu(this.owner, ChatScreen.getMenu(this.owner));
   }
}
