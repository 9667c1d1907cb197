/*
 * Parses the numeric field and sends the value as kind 6 with the session and user name, then
 * detaches the field.
 */
package b;
public final class SendNumberAction implements Action {

   private ChatScreen owner;
   private final TextInputScreen input;


   SendNumberAction(ChatScreen screen, TextInputScreen box) {
      this.owner = screen;
      this.input = box;
   }

   public final void execute() {
      // Empty text sends nothing but still detaches the field; a parse failure returns early and
      // leaves it attached.
      if(!this.input.getText().equals("")) {
         long value;
         try {
            value = Long.parseLong(this.input.getText());
         } catch (Exception e) {
            return;
         }

         MessageHelper.sendKindTextLong((byte)6, ScreenManager.getInstance().pendingText, AppConfig.userName, value);
      }

      ChatScreen.switchToMenu(this.owner, this.input);
   }
}
