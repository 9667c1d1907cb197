/*
 * Sends a message with code 4200, then closes the results view.
 */
package b;
public final class ResultNewGameCommand implements Action {
  ResultNewGameCommand(ResultScreen screen) {
  }

  public final void execute() {
    Message message;
    MessageSender.send((message = new Message(4200, 42)));
    ScreenManager.getInstance().closeResults();
  }
}
