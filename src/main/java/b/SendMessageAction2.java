/*
 * Sends the stored text with the manager's current status, passing ShowSendErrorAction. screen
 * stays package-visible because that callback reads it.
 */
package b;

public final class SendMessageAction2 implements Action {
   final ScreenManager screen;
   private final String text;

   SendMessageAction2(ScreenManager screen, String text) {
      this.screen = screen;
      this.text = text;
   }

   public final void execute() {
      ViTalk.sendMessage(this.text, this.screen.getStatus(), new ShowSendErrorAction(this), null);
   }
}
