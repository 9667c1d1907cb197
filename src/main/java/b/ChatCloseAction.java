/*
 * Menu action that detaches the given text field from the chat screen and returns focus to its
 * input box.
 */
package b;
public final class ChatCloseAction implements Action {

   private ChatScreen owner;
   private final TextInputScreen input;


   ChatCloseAction(ChatScreen screen, TextInputScreen box) {
      this.owner = screen;
      this.input = box;
   }

   public final void execute() {
      ChatScreen.switchToMenu(this.owner, this.input);
   }
}
