/*
 * Shows the result screen's code input bar with its keys set.
 */
package b;
public final class ResultRefreshCommand implements Action {
  private ResultScreen screen;

  ResultRefreshCommand(ResultScreen screen) {
    this.screen = screen;
  }

  public final void execute() {
    screen.showCodeInput();
  }
}
