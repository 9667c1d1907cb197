/*
 * Sends the ScreenManager's info text in a message with code 4201 when run.
 */
package b;
public final class ResultShareCommand implements Action {
  ResultShareCommand(ResultScreen screen) {
  }

  public final void execute() {
    String session = ScreenManager.getInstance().infoText;
    Message message = new Message(4201, 42);
    MessageWriter.writeString(session, message);
    MessageSender.send(message);
  }
}
