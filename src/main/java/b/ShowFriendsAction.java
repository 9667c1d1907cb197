/*
 * Friends menu entry: removes the input row if it exists. With an empty ID it only alerts the user
 * to enter one. Otherwise it shows a random tip, sends a fixed Message(269, 13) with no payload
 * written here, and alerts that the request was sent.
 */
package b;

public final class ShowFriendsAction implements Action {
   private ConnectScreen screen;

   ShowFriendsAction(ConnectScreen screen) {
      this.screen = screen;
   }

   public final void execute() {
      if(this.screen.inputField != null) {
         this.screen.removeItem(this.screen.inputField);
      }

      if(this.screen.idItem.getText().equals("")) {
         ScreenManager.getInstance().showAlertText(Strings.enterIdText());
      } else {
         GameCanvas.instance.showRandomTip();
         Message request;
         MessageSender.send(request = new Message(269, 13));
         ScreenManager.getInstance().showAlertText(Strings.requestSentText());
      }
   }
}
