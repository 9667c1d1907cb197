package b;

public final class ConnectToIpAction implements Action {
   private final InputDialog dialog;

   ConnectToIpAction(ConnectScreen screen, InputDialog dialog) {
      this.dialog = dialog;
   }

   public final void execute() {
      // Expects "host:port"; input with no colon makes substring throw, and a port that is not a
      // number makes parseInt throw.
      int separator = this.dialog.input.getText().indexOf(":");
      String host = this.dialog.input.getText().substring(0, separator);
      int port = Integer.parseInt(this.dialog.input.getText().substring(separator + 1));
      // The same host and port are used for both address slots.
      MessageSender.setAddresses(host, host, port, port);
      MessageHelper.sendCancel();
      ChatScreen2.getInstance().showAlertText(new StringBuffer("Connect to ").append(host).append(":").append(port).toString());
      ChatScreen2.getInstance().busy = true;
      ChatScreen2.getInstance().removeScreen(this.dialog);
   }
}
