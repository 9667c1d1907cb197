/*
 * Prefills a text field with a string captured at construction, then attaches it to the chat
 * screen and focuses it.
 */
package b;
public final class ChatSetTextAction implements Action {

   private ChatScreen owner;
   private final TextInputScreen input;
   private final String text;


   ChatSetTextAction(ChatScreen screen, TextInputScreen box, String text) {
      this.owner = screen;
      this.input = box;
      this.text = text;
   }

   public final void execute() {
      this.input.setText(this.text);
      ChatScreen.restoreMenu(this.owner, this.input);
   }
}
