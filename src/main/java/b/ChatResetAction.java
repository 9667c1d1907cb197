/*
 * Clears the chat text field, then detaches it and gives focus back to the input box.
 */
package b;
public final class ChatResetAction implements Action {

   private ChatScreen owner;


   ChatResetAction(ChatScreen menu) {
      this.owner = menu;
   }

   public final void execute() {
      ChatScreen.getMenu(this.owner).setText("");
      ChatScreen.switchToMenu(this.owner, ChatScreen.getMenu(this.owner));
   }
}
