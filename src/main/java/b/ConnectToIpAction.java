package b;

public final class ConnectToIpAction implements Action {
   private final InputDialog dialog;

   ConnectToIpAction(ConnectScreen screen, InputDialog dialog) {
      this.dialog = dialog;
   }

   public final void execute() {
      // Expects "host:port"; input with no colon, or with a port that is not a
      // number, is ignored and the dialog stays open.
      int separator = this.dialog.input.getText().indexOf(":");
      if (separator < 0) {
         return;
      }
      String host = this.dialog.input.getText().substring(0, separator);
      int port;
      try {
         port = Integer.parseInt(this.dialog.input.getText().substring(separator + 1));
      } catch (NumberFormatException e) {
         return;
      }
      // The same host and port are used for both address slots.
      MessageSender.setAddresses(host, host, port, port);
      MessageHelper.sendCancel();
      ScreenManager.getInstance().showAlertText(new StringBuffer("Connect to ").append(host).append(":").append(port).toString());
      ScreenManager.getInstance().busy = true;
      ScreenManager.getInstance().removeScreen(this.dialog);
   }
}
