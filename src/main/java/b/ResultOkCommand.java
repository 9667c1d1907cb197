/*
 * Sends a reset request through MessageHelper when run.
 */
package b;
public final class ResultOkCommand implements Action {
  ResultOkCommand(ResultScreen screen) {
  }

  public final void execute() {
    MessageHelper.sendReset();
  }
}
