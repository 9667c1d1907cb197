/*
 * Sends the request prefix followed by the current ID, with the manager's custom status, and
 * passes ShowSearchDoneAction to show the sent alert.
 */
package b;

public final class SearchAction implements Action {
   private ConnectScreen screen;

   SearchAction(ConnectScreen screen) {
      this.screen = screen;
   }

   public final void execute() {
      ViTalk.sendMessage(new StringBuffer(String.valueOf(Config2.requestPrefix())).append(this.screen.idItem.getText()).toString(), ScreenManager.getInstance().getCustomStatus(), new ShowSearchDoneAction(this), null);
   }
}
