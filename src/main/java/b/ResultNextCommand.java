/*
 * Sends a turn request through updateTurn while pendingCount is positive; otherwise shows the
 * no-turn notice.
 */
package b;
public final class ResultNextCommand implements Action {
  private ResultScreen screen;

  ResultNextCommand(ResultScreen screen) {
    this.screen = screen;
  }

  public final void execute() {
    if (ResultScreen.pendingCount > 0L) {
      screen.updateTurn();
      return;
    }
    ResultScreen.startNewGame();
  }
}
