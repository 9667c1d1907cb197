/*
 * Sends the chat field's text as kind 6 with the session and user name, then clears it. An empty
 * text is sent too, and the field stays attached.
 */
package b;
public final class SendMessageAction implements Action {

   private ChatScreen owner;


   SendMessageAction(ChatScreen screen) {
      this.owner = screen;
   }

   public final void execute() {
      String text = ChatScreen.getMenu(this.owner).getText();
      MessageHelper.sendKindPair((byte)6, ScreenManager.getInstance().pendingText, AppConfig.userName, text);
      ChatScreen.getMenu(this.owner).setText("");
   }
}
